/*
 * Writes or removes one preference key with apply, which updates memory at once and writes to disk
 * later.
 */
package cn.obvotor.module.collect.storage;

import android.content.SharedPreferences;

public class PrefsUtil {

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void remove(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }
}
