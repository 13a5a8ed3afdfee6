// Stand-in for Firebase Remote Config. Its server is a Java properties file of parameter values,
// whose path the system property remoteconfig.server names.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Application application = ActivityThread.currentApplication();
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Properties defaults = new Properties();
    private Properties active = new Properties();
    private Properties fetched;
    private long fetchedAt;

    /** One instance for the running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // A new Application brings a new instance, so fetched and active values do not carry over
        // between Robolectric tests; Firebase keeps one instance per app for the process.
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /** Reads a defaultsMap XML resource of entries, each a key and a value. */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = application.getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (parser.getName().equals("value")) {
                    defaults.setProperty(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads the server unless the last successful fetch is under cacheExpirationSeconds old. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (fetched != null && now - fetchedAt < cacheExpirationSeconds * 1000) {
            // Returns a Task that has already finished; Firebase's fetch completes asynchronously
            // over the network.
            return new Task<>(true);
        }
        String server = System.getProperty("remoteconfig.server");
        if (server == null) {
            return new Task<>(false);
        }
        Properties values = new Properties();
        try (FileReader reader = new FileReader(server)) {
            values.load(reader);
        } catch (IOException e) {
            return new Task<>(false);
        }
        fetched = values;
        fetchedAt = now;
        return new Task<>(true);
    }

    /** Makes the last fetched values, if any, the active ones. */
    public void activateFetched() {
        if (fetched != null) {
            active = fetched;
        }
    }

    public String getString(String key) {
        return active.getProperty(key, defaults.getProperty(key, ""));
    }

    public boolean getBoolean(String key) {
        // Here only "true", in any case, gives true; Firebase also accepts values such as "1",
        // "yes" and "on".
        return Boolean.parseBoolean(getString(key));
    }
}
