/*
 * Reads switches and URLs from Firebase Remote Config and uses them to send the user either to
 * another installed app, its store page, or a web page. onCreate applies settings and in-app
 * defaults, then starts a background fetch to warm the fields; each button press starts another
 * fetch whose callback refreshes the same fields and then routes immediately. The fields are the
 * only state shared between the two fetch paths, and they are only written inside fetch callbacks.
 */
package com.albebex.mobility.referafriend;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class NewLaunchActivity extends AppCompatActivity {
    /**
     * These key strings must match both the remote parameter names and the entries in the defaults
     * XML, otherwise the getters fall back to the library's empty or false values.
     */
    private static final String IS_MY_DISH_KEY = "is_my_dish";
    private static final String CSA_WEB_URL_KEY = "csa_web_url";
    private static final String APP_PACKAGE_NAME_KEY = "app_package_name";
    private static final String MARKET_BASE_URL_KEY = "market_base_url";
    private static final String PLAY_STORE_BASE_URL_KEY = "play_store_base_url";
    /**
     * Hold Java defaults (false and null) until the first fetch callback fires; the click path
     * never reads them before its own callback has assigned them.
     */
    boolean isMyDish;
    String csaWebUrl;
    String appPackageName;
    String marketBaseUrl;
    String playstoreBaseUrl;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_launch);

        Button bt_redirect = findViewById(R.id.bt_redirect);

        // Settings and defaults must be applied before any fetch so that the getters have in-app
        // values to return when nothing has been activated yet.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Fetches early so a later click can be served from cache within the expiration window.
        fetchValue();
        bt_redirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchValueAndTrigger();
            }
        });
    }
    /**
     * Fetches with a cache age, activates the result if it arrived, and copies all five values
     * into the fields without acting on them.
     */
    private void fetchValue() {
        // With developer mode switched off in onCreate, the check below leaves this at 3600
        // seconds, so a repeat fetch within an hour is answered from cache.
        long cacheExpiration = 3600L;

        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Makes the fetched values the ones the getters return; without it the
                            // getters would keep returning the previously active or default
                            // values.
                            mFirebaseRemoteConfig.activateFetched();
                            isMyDish = mFirebaseRemoteConfig.getBoolean(IS_MY_DISH_KEY);
                            csaWebUrl = mFirebaseRemoteConfig.getString(CSA_WEB_URL_KEY);
                            appPackageName = mFirebaseRemoteConfig.getString(APP_PACKAGE_NAME_KEY);
                            marketBaseUrl = mFirebaseRemoteConfig.getString(MARKET_BASE_URL_KEY);
                            playstoreBaseUrl = mFirebaseRemoteConfig.getString(PLAY_STORE_BASE_URL_KEY);
                            Log.d("NewLaunchActivity","isMyDish; "+isMyDish);
                            Log.d("NewLaunchActivity","csaWebUrl; "+csaWebUrl);
                            Log.d("NewLaunchActivity","appPackageName; "+appPackageName);
                            Log.d("NewLaunchActivity","marketBaseUrl; "+marketBaseUrl);
                        } else {
                            // On failure the user is told, and the values are read from whatever
                            // is currently active or from the XML defaults.
                            Toast.makeText(NewLaunchActivity.this, "Fetch Failed",
                                    Toast.LENGTH_SHORT).show();
                            Log.d("NewLaunchActivity","fetch failed: use default value");
                            mFirebaseRemoteConfig.activateFetched();
                            isMyDish = mFirebaseRemoteConfig.getBoolean(IS_MY_DISH_KEY);
                            csaWebUrl = mFirebaseRemoteConfig.getString(CSA_WEB_URL_KEY);
                            appPackageName = mFirebaseRemoteConfig.getString(APP_PACKAGE_NAME_KEY);
                            marketBaseUrl = mFirebaseRemoteConfig.getString(MARKET_BASE_URL_KEY);
                            playstoreBaseUrl = mFirebaseRemoteConfig.getString(PLAY_STORE_BASE_URL_KEY);

                        }

                    }


                });


    }
    /**
     * Same fetch as fetchValue, but routing happens inside the callback, so it uses the values
     * just read whether the fetch succeeded or not.
     */
    private void fetchValueAndTrigger() {
        long cacheExpiration = 3600L;

        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                            isMyDish = mFirebaseRemoteConfig.getBoolean(IS_MY_DISH_KEY);
                            csaWebUrl = mFirebaseRemoteConfig.getString(CSA_WEB_URL_KEY);
                            appPackageName = mFirebaseRemoteConfig.getString(APP_PACKAGE_NAME_KEY);
                            marketBaseUrl = mFirebaseRemoteConfig.getString(MARKET_BASE_URL_KEY);
                            playstoreBaseUrl = mFirebaseRemoteConfig.getString(PLAY_STORE_BASE_URL_KEY);
                            Log.d("Morgan","isMyDish; "+isMyDish);
                            Log.d("Morgan","csaWebUrl; "+csaWebUrl);
                            Log.d("Morgan","appPackageName; "+appPackageName);
                            Log.d("Morgan","marketBaseUrl; "+marketBaseUrl);
                        } else {
                            Toast.makeText(NewLaunchActivity.this, "Fetch Failed",
                                    Toast.LENGTH_SHORT).show();
                            // No activation on this branch, so these reads return the previously
                            // active values or the XML defaults.
                            isMyDish = mFirebaseRemoteConfig.getBoolean(IS_MY_DISH_KEY);
                            csaWebUrl = mFirebaseRemoteConfig.getString(CSA_WEB_URL_KEY);
                            appPackageName = mFirebaseRemoteConfig.getString(APP_PACKAGE_NAME_KEY);
                            marketBaseUrl = mFirebaseRemoteConfig.getString(MARKET_BASE_URL_KEY);
                            playstoreBaseUrl = mFirebaseRemoteConfig.getString(PLAY_STORE_BASE_URL_KEY);

                        }
                        // True sends the user to the app named by appPackageName; false opens
                        // csaWebUrl in whatever handles a view intent.
                        if(isMyDish){
                            /*
                             * Launch the app if it is installed,
                             * otherwise open its store page
                             */
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);

                            // A null launch intent means the package manager found no launchable
                            // activity for that package, which is taken as not installed.
                            if (launchIntent != null) {
                                Toast.makeText(NewLaunchActivity.this, "Launching MyDish App", Toast.LENGTH_SHORT).show();
                                startActivity(launchIntent);}
                                else{
                                    try {
                                        // The package name is appended directly to the base URL
                                        // with no separator, so the configured base must already
                                        // end in the prefix the store expects.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketBaseUrl + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        // Reached only when no installed app can handle the first
                                        // store URI, so the second base URL serves as the fallback
                                        // target.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreBaseUrl + appPackageName)));
                                    }
                                }


                        }
                        else{
                            // csaWebUrl is passed to Uri.parse unchanged, so an empty or malformed
                            // value yields an intent that no activity may be able to handle.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(csaWebUrl));
                            startActivity(intent);
                        }

                    }


                });


    }

}
