/*
 * Thin wrappers over the SharedPreferences from ConfigPrefsProvider.ConfigPrefs, which are fetched
 * again on every call.
 */
package ai.solsavia.common.utils;

import ai.solsavia.code.ConfigPrefsProvider;

/**
 * Reads and writes the SDK's "EmConfig" preferences.
 */
public class SPUtils {

    public static String getString(String key, String defValue) {
        return ConfigPrefsProvider.ConfigPrefs.getSharedPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after this call sees the new value.
        ConfigPrefsProvider.ConfigPrefs.getSharedPreferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return ConfigPrefsProvider.ConfigPrefs.getSharedPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        ConfigPrefsProvider.ConfigPrefs.getSharedPreferences().edit().putLong(key, value).apply();
    }
}
