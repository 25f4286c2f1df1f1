// Stand-in for Firebase Remote Config (not served by any registry). Its server is the map
// `server`: a fetch fails, as offline, while no server values are set, and otherwise activates
// them. A missing key reads as 0 or false, as in Firebase.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig instance;
    public static Map<String, String> server;

    public FirebaseRemoteConfigSettings settings;
    public final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Yields true even when nothing changed; Firebase then yields false.
     */
    public Task<Boolean> fetchAndActivate() {
        if (server == null) {
            return Tasks.forException(new IOException("The remote config server can't be reached."));
        }
        active.clear();
        active.putAll(server);
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        String value = active.get(key);
        // Text that is not a number throws here; Firebase gives 0.
        return value == null ? 0L : Long.parseLong(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.get(key));
    }
}
