/*
 * Writes debug, info, warning and error lines to the Android log. Messages pass through
 * String.valueOf, so a null message is logged as the text "null" and does not fail.
 */
package com.sina.weibocamera.common.util;

import android.util.Log;

/**
 * Log helper over android.util.Log; exceptions are logged with their stack trace.
 */
public class LogUtil2 {
    private static final String TAG = "WeiboCamera";

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logException(Throwable tr) {
        logException(TAG, tr);
    }

    /**
     * The throwable's toString becomes the message and its stack trace follows; the one-argument
     * form uses TAG.
     */
    public static void logException(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
