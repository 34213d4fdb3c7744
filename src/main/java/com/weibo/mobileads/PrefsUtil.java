/*
 * Thin wrappers over private SharedPreferences files, named by prefsName, for reading and writing
 * strings and for writing longs.
 */
package com.weibo.mobileads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 用于读写xml配置文件
 */
public class PrefsUtil {
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putString(Context context, String prefsName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply updates memory at once but writes to disk in the background, so a read right after
        // sees the new value while the disk write may still be pending.
        edit.apply();
    }

    public static String getString(Context context, String prefsName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // A missing key yields "" rather than null.
        return prefs.getString(key, "");
    }

    /**
     * 保存long型变量
     *
     * @param context
     * @param prefsName 配置文件名称
     * @param key       键
     * @param value     值
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putLong(Context context, String prefsName, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        // Commits with the same background apply as putString.
        edit.apply();
    }
}
