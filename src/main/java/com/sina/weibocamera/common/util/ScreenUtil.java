/*
 * Reads screen sizes from the application's DisplayMetrics and system bar heights from the
 * platform's own dimension resources, looked up by name at run time; getContentHeight combines the
 * two.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * Screen and system bar sizes in pixels.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    /**
     * The screen height without the status bar.
     */
    public static int getContentHeight(Context context) {
        // If the status bar dimension is missing, this is the full screen height.
        return getScreenHeight() - getStatusBarHeight(context);
    }

    private static int dimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the platform has no dimension of that name, for example a
        // device without navigation_bar_height, and the height then counts as 0 pixels.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
