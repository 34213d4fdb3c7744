/*
 * Static getters and setters for the settings switches. Picture saving and the shutter sound read
 * and write AppSettings, while the three push switches are stored through PreferenceUtil2 under
 * their own keys and read as true when nothing has been stored yet.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Context;

import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.PreferenceUtil2;

/**
 * The older settings screens' switches. Saving pictures and the shutter sound are the same
 * settings the current settings screen keeps (AppSettings); the push switches are kept here and
 * are on until turned off.
 */
public class SettingsPrefs {
    /**
     * These keys name the stored push flags; changing one makes existing users read the default of
     * true again.
     */
    private static final String KEY_AD_PUSH = "key_ad_push";
    private static final String KEY_MESSAGE_PUSH = "key_message_push";
    private static final String KEY_NEW_FAN_PUSH = "key_new_fan_push";

    public static boolean isPictureSaveEnabled(Context context) {
        return AppSettings.isSaveToAlbum();
    }

    public static void setPictureSaveEnabled(Context context, boolean enabled) {
        AppSettings.setSaveToAlbum(enabled);
    }

    /**
     * Reads the same stored value as isPictureSaveEnabled, so auto-save and picture saving always
     * agree, and there is no separate setter for it.
     */
    public static boolean isAutoSaveEnabled(Context context) {
        return AppSettings.isSaveToAlbum();
    }

    /**
     * This class has no setter for the shutter sound.
     */
    public static boolean isShutterSoundEnabled(Context context) {
        return AppSettings.isTakePhotoSound();
    }

    public static boolean isAdPushEnabled(Context context) {
        return PreferenceUtil2.getBoolean(KEY_AD_PUSH, true);
    }

    public static void setAdPushEnabled(Context context, boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_AD_PUSH, enabled);
    }

    public static boolean isMessagePushEnabled(Context context) {
        return PreferenceUtil2.getBoolean(KEY_MESSAGE_PUSH, true);
    }

    public static void setMessagePushEnabled(Context context, boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_MESSAGE_PUSH, enabled);
    }

    public static boolean isNewFanPushEnabled(Context context) {
        return PreferenceUtil2.getBoolean(KEY_NEW_FAN_PUSH, true);
    }

    public static void setNewFanPushEnabled(Context context, boolean enabled) {
        PreferenceUtil2.putBoolean(KEY_NEW_FAN_PUSH, enabled);
    }
}
