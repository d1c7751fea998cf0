package app.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The SDK's SharedPreferences, and the server config that DataManager stores in them.
 */
public class Prefs {

    public static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The stored value, else the server config's.
     */
    public static String getString(String key) {
        String value = getString(key, null);
        return value != null ? value : getConfigValue(key);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Stores a String, Long or Boolean by its type.
     */
    public static void put(String key, Object value) {
        if (value instanceof Long) {
            preferences.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            putString(key, value == null ? null : value.toString());
        }
    }

    /**
     * The key's value in the server config, or null when there is none.
     */
    public static String getConfigValue(String key) {
        String config = getString("agqrasldfserwe", null);
        if (config == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(config);
            return json.has(key) ? json.getString(key) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
