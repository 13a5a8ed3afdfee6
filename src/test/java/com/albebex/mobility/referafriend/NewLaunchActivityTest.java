/*
 * Drives NewLaunchActivity under Robolectric against the Remote Config stub, whose server is a
 * temporary properties file named by the remoteconfig.server system property. Each test calls
 * start to set or clear that property and build the activity. It then calls tap to click the
 * redirect button, and checks the intent that was started and the latest toast.
 */
package com.albebex.mobility.referafriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewLaunchActivityTest {
    private static final String DISH = "is_my_dish=true\napp_package_name=com.example.dish\n"
            + "market_base_url=market://details?id=\nplay_store_base_url=https://store.test/?id=\n";

    private NewLaunchActivity start(String serverValues) throws Exception {
        // The property is process-wide, so every test must set or clear it here. With null the
        // stub config has no server, so its fetch fails.
        if (serverValues == null) {
            System.clearProperty("remoteconfig.server");
        } else {
            File server = File.createTempFile("server", ".properties");
            Files.writeString(server.toPath(), serverValues);
            System.setProperty("remoteconfig.server", server.getPath());
        }
        return Robolectric.buildActivity(NewLaunchActivity.class).setup().get();
    }

    private Intent tap(NewLaunchActivity activity) {
        activity.findViewById(R.id.bt_redirect).performClick();
        // Takes and removes the next recorded started intent, so a second tap yields the second
        // intent; it is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsButton() throws Exception {
        assertTrue(start("").findViewById(R.id.bt_redirect).isShown());
    }

    @Test
    public void declaresAndUsesSignatureC2dPermission() throws Exception {
        NewLaunchActivity activity = start("");
        PackageManager pm = activity.getPackageManager();
        PermissionInfo info = pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
        PackageInfo app = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(app.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }

    @Test
    public void tapOpensWebPageWhenNotMyDish() throws Exception {
        Intent opened = tap(start("is_my_dish=false\ncsa_web_url=https://web.test/csa\n"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://web.test/csa"), opened.getData());
    }

    @Test
    public void tapLaunchesInstalledMyDishApp() throws Exception {
        NewLaunchActivity activity = start(DISH);
        ComponentName main = new ComponentName("com.example.dish", "com.example.dish.Main");
        // Registering a MAIN/LAUNCHER activity for com.example.dish lets the package manager
        // resolve the app as launchable, so the click should start it rather than a store page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, tap(activity).getComponent());
        assertEquals("Launching MyDish App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensStorePageWhenMyDishAbsent() throws Exception {
        NewLaunchActivity activity = start(DISH);
        assertEquals(Uri.parse("market://details?id=com.example.dish"), tap(activity).getData());

        // From here on, startActivity throws when nothing resolves the intent. The market link
        // then fails, and only the web store intent gets a resolver below.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.test/?id=com.example.dish"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, browser);
        assertEquals(store.getData(), tap(activity).getData());
    }

    @Test
    public void failedFetchFallsBackToXmlDefaults() throws Exception {
        // With no server the fetch fails and only the XML defaults apply; their is_my_dish reads
        // false, so the defaults' web URL opens.
        assertEquals(Uri.parse("https://example.com/"), tap(start(null)).getData());
        assertEquals("Fetch Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFetchKeepsValuesHeldBefore() throws Exception {
        NewLaunchActivity held = start("csa_web_url=https://web.test/held\n");
        System.clearProperty("remoteconfig.server");
        // Ages the first fetch by two hours, past any shorter cache window, so the tap's fetch
        // reaches the cleared server and fails while the values fetched earlier stay active.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertEquals(Uri.parse("https://web.test/held"), tap(held).getData());
        assertEquals("Fetch Failed", ShadowToast.getTextOfLatestToast());
    }
}
