// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: the "server" values are set by tests
// with setRemoteValue; fetchAndActivate makes them the active values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> remoteValues = new HashMap<String, String>();

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> activeValues = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Sets the value the server holds for the key; a null value removes the key from the server.
     */
    public static void setRemoteValue(String key, Object value) {
        synchronized (remoteValues) {
            if (value == null) {
                remoteValues.remove(key);
            } else {
                remoteValues.put(key, String.valueOf(value));
            }
        }
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<Void>(true, null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Task<Void>(true, null);
    }

    /**
     * The server's values replace the active ones; the result is true only when that changed an
     * active value.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        synchronized (remoteValues) {
            fetched = new HashMap<String, String>(remoteValues);
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues.clear();
        activeValues.putAll(fetched);
        return new Task<Boolean>(true, changed);
    }

    /**
     * The active value, else the default; "true", "1", "yes" and "on" read as true.
     */
    public synchronized boolean getBoolean(String key) {
        String value = activeValues.containsKey(key) ? activeValues.get(key) : defaults.get(key);
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }
}
