package com.sina.weibocamera.ui.activity.settings;

import android.content.Context;

import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.PreferenceUtil2;

/**
 * The older privacy screen's values. Who may comment (0 everyone, 1 people I follow) is the same
 * setting the current privacy screen keeps; showing good photos is kept here and is on until
 * turned off.
 */
public class PrivacyPrefs {
    private static final String KEY_SHOW_GOOD_PHOTO = "key_show_good_photo";

    public static int getCommentSetting(Context context) {
        return AppSettings.getPrivacyFeedComment();
    }

    public static void setCommentSetting(Context context, int setting) {
        AppSettings.setPrivacyFeedComment(setting);
    }

    public static boolean isShowGoodPhoto(Context context) {
        return PreferenceUtil2.getBoolean(KEY_SHOW_GOOD_PHOTO, true);
    }

    public static void setShowGoodPhoto(Context context, boolean show) {
        PreferenceUtil2.putBoolean(KEY_SHOW_GOOD_PHOTO, show);
    }
}
