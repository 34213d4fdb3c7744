/*
 * Turns a string resource or plain text into a call on common.util.ToastUtils with an icon id and
 * a Toast length, passing icon 0 for the text-only toasts. Each int overload first reads the
 * resource through getString.
 */
package com.sina.weibocamera.utils.speeder;

import android.widget.Toast;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * Toasts of the older screens: short or long text, with or without an icon. They are shown by
 * the app's toast, common.util.ToastUtils.
 */
public class ToastUtils {

    public static void showToast(int message) {
        showToast(getString(message));
    }

    public static void showToast(String text) {
        com.sina.weibocamera.common.util.ToastUtils.showToast(text, 0, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        com.sina.weibocamera.common.util.ToastUtils.showToast(text, 0, Toast.LENGTH_LONG);
    }

    public static void showShortTextToast(int message) {
        showToast(getString(message));
    }

    public static void showShortTextToast(String text) {
        showToast(text);
    }

    /**
     * Shows the same short toast as showToast; no positioning is done here.
     */
    public static void showShortTextToastCenterWindow(String text) {
        showToast(text);
    }

    public static void showShortIconToast(int message, int iconResId) {
        showShortIconToast(getString(message), iconResId);
    }

    public static void showShortIconToast(String text, int iconResId) {
        com.sina.weibocamera.common.util.ToastUtils.showToast(text, iconResId, Toast.LENGTH_SHORT);
    }

    /**
     * Reads through BaseApplication.instance, so any toast given a resource id needs that instance
     * set first.
     */
    private static String getString(int resId) {
        return BaseApplication.instance.getString(resId);
    }
}
