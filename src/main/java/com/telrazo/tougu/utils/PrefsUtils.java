/*
 * Static wrapper around a single SharedPreferences instance. setPreferences must be called before
 * any other method, or those calls throw NullPointerException. Writes use apply, so they are saved
 * asynchronously, and missing keys read back as an empty string or 0.
 */
package com.telrazo.tougu.utils;

import android.content.SharedPreferences;

public class PrefsUtils {
    private static SharedPreferences prefs;

    public static void setPreferences(SharedPreferences sp) {
        prefs = sp;
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }
    public static void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
    public static void clearAll() {
        prefs.edit().clear().apply();
    }
}
