package com.sina.weibocamera.utils;

import com.sina.weibocamera.common.util.PreferenceUtil2;

/**
 * Flags of the older screens kept in the app's preferences.
 */
public class PreferenceUtils {

    private static final String KEY_LEAD_SHOWN = "key_lead_shown";

    /**
     * Whether the guide pages of the login screen have been shown once.
     */
    public static boolean isLeadShown() {
        return PreferenceUtil2.getBoolean(KEY_LEAD_SHOWN, false);
    }

    public static void markLeadShown() {
        PreferenceUtil2.putBoolean(KEY_LEAD_SHOWN, true);
    }
}
