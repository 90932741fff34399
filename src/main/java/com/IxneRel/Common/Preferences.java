/*
 * Static getters and savers over one SharedPreferences handle that init opens in private mode;
 * each getter returns the caller's default for a missing key, and each saver writes one key
 * through its own editor with apply.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, in the "Preferences" shared preferences. init must run first.
 */
public class Preferences {
    /**
     * Null until init runs, so any getter or saver called before it throws a NullPointerException.
     */
    static SharedPreferences Pref;

    public static void init(Context context) {
        Pref = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return Pref.getString(key, def);
    }

    public static int getInt(String key, int def) {
        return Pref.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return Pref.getBoolean(key, def);
    }

    public static void saveString(String key, String value) {
        Pref.edit().putString(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        Pref.edit().putInt(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        Pref.edit().putBoolean(key, value).apply();
    }
}
