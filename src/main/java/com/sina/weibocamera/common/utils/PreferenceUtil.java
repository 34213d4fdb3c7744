package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibocamera.common.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Static wrapper over the "Settings" preference file. Writes use apply(), so the in-memory value
 * changes at once and the disk write happens in the background. Reading a key that was stored
 * under another type throws ClassCastException.
 */
public class PreferenceUtil {

    private static final String PREF_NAME = "Settings";
    /**
     * This runs during class initialization, so BaseApplication.gContext must be set before any
     * method here is first called.
     */
    private static SharedPreferences sPref = BaseApplication.gContext.getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);

    private PreferenceUtil() {
    }

    /**
     * 验证preferences里是否有此键
     *
     * @param key 键
     *
     * @return 是否有键
     */
    public static boolean contains(String key) {
        return sPref.contains(key);
    }

    /**
     * 通过键返回Boolean值
     *
     * @param key 键
     *
     * @return Boolean值
     */
    public static boolean getBoolean(String key) {
        return sPref.getBoolean(key, false);
    }

    /**
     * 通过键和默认值返回Boolean值
     *
     * @param key 键
     *
     * @return Boolean值
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return sPref.getBoolean(key, defValue);
    }

    /**
     * 通过键返回Float值
     *
     * @param key 键
     *
     * @return Float值
     */
    public static float getFloat(String key) {
        // A stored -1 cannot be told apart from a missing key. The same holds for getInt and
        // getLong. Use contains() or the overload with a default when -1 is a valid value.
        return sPref.getFloat(key, -1.0f);
    }

    /**
     * 通过键和默认值返回Float值
     *
     * @param key 键
     *
     * @return Float值
     */
    public static float getFloat(String key, float defValue) {
        return sPref.getFloat(key, defValue);
    }

    /**
     * 通过键返回Int值
     *
     * @param key 键
     *
     * @return Int值
     */
    public static int getInt(String key) {
        return sPref.getInt(key, -1);
    }

    /**
     * 通过键和默认值返回Int值
     *
     * @param key 键
     *
     * @return Int值
     */
    public static int getInt(String key, int defValue) {
        return sPref.getInt(key, defValue);
    }

    /**
     * 通过键返回Long值
     *
     * @param key 键
     *
     * @return Long值
     */
    public static long getLong(String key) {
        return sPref.getLong(key, -1);
    }

    /**
     * 通过键和默认值返回Long值
     *
     * @param key 键
     *
     * @return Long值
     */
    public static long getLong(String key, long defValue) {
        return sPref.getLong(key, defValue);
    }

    /**
     * 通过键返回Set<String>值
     *
     * @param key 键
     *
     * @return Set<String>值
     */
    public static Set<String> getSet(String key) {
        // A missing key gives a new empty HashSet on each call. Do not modify the returned set in
        // place; write changes back through putSet with a new set.
        return sPref.getStringSet(key, new HashSet<>());
    }

    /**
     * 通过键返回String值
     *
     * @param key 键
     *
     * @return String值
     */
    public static String getString(String key) {
        // A missing key yields an empty string, not null.
        return sPref.getString(key, "");
    }

    /**
     * 通过键和默认值返回String值
     *
     * @param key   键
     * @param value 默认值
     *
     * @return String值
     */
    public static String getString(String key, String value) {
        return sPref.getString(key, value);
    }

    /**
     * 设置Set<String>值
     *
     * @param key 键
     * @param set 值
     */
    public static void putSet(String key, Set<String> set) {
        sPref.edit().putStringSet(key, set).apply();
    }

    /**
     * 删除键对应的值
     *
     * @param key 键
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 设置Boolean值
     *
     * @param key   键
     * @param value 值
     */
    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 设置Float值
     *
     * @param key   键
     * @param value 值
     */
    public static void setFloat(String key, float value) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 设置Int值
     *
     * @param key   键
     * @param value 值
     */
    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 设置Long值
     *
     * @param key   键
     * @param value 值
     */
    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 设置String值
     *
     * @param key   键
     * @param value 值
     */
    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
