/*
 * Reads and writes int, long, string and boolean values in one private SharedPreferences file,
 * "wbad_config", fetched anew from the given Context on every call. Each getter returns the
 * caller's default when the key is absent, so callers share state only through the keys they pass.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and counters, kept in one preferences file.
 */
public class ConfigUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wbad_config", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later get in the same process already sees the value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
