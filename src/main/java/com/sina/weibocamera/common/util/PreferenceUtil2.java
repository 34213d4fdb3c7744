/*
 * Passes preference reads and writes one to one to PreferenceUtil. The writers are named put* and
 * call PreferenceUtil's set* methods, and the readers keep PreferenceUtil's names.
 */
package com.sina.weibocamera.common.util;

import com.sina.weibocamera.common.utils.PreferenceUtil;

/**
 * The "Settings" preference file of PreferenceUtil, written through put* names.
 */
public class PreferenceUtil2 {

    public static boolean getBoolean(String key) {
        return PreferenceUtil.getBoolean(key);
    }

    /**
     * The two-argument getters hand the caller's default on unchanged; the one-argument ones use
     * whatever default PreferenceUtil applies.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceUtil.getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return PreferenceUtil.getInt(key);
    }

    public static int getInt(String key, int defValue) {
        return PreferenceUtil.getInt(key, defValue);
    }

    public static String getString(String key) {
        return PreferenceUtil.getString(key);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtil.setBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        PreferenceUtil.setInt(key, value);
    }

    public static void putString(String key, String value) {
        PreferenceUtil.setString(key, value);
    }

    public static void remove(String key) {
        PreferenceUtil.remove(key);
    }
}
