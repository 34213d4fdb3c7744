package com.sina.weibocamera.common.util;

import android.content.Context;
import android.util.TypedValue;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * dp, sp and px conversions. The overloads without a Context use the application's display
 * metrics.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        return dpToPx(BaseApplication.instance, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                BaseApplication.instance.getResources().getDisplayMetrics()));
    }
}
