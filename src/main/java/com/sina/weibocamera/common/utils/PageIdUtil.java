package com.sina.weibocamera.common.utils;

import android.content.Context;

import com.sina.weibocamera.common.base.BaseActivity;

/**
 * The statistics page id of the screen a context belongs to.
 */
public class PageIdUtil {

    /**
     * The screen's getPageId, or null for a context that is not one of the app's screens.
     */
    public static String getPageIdByActivityName(Context context) {
        return context instanceof BaseActivity ? ((BaseActivity) context).getPageId() : null;
    }

    /**
     * The older screens name their class as well; the id still comes from the screen itself.
     */
    public static String getPageIdByActivityName(Context context, String className) {
        return getPageIdByActivityName(context);
    }
}
