/*
 * Static wrappers over android.util.Log under several names. Each one passes the message through
 * String.valueOf, so a null message is logged as the text "null". The forms without a tag use the
 * fixed tag "camera".
 */
package com.sina.weibocamera.utils;

import android.util.Log;

/**
 * Log helper of the older screens; every form writes to the Android log.
 */
public class LogUtils {

    /**
     * The tag used by the only two forms that take no tag argument, log(String) and d(String).
     */
    private static final String TAG = "camera";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * verbose writes at VERBOSE; i, info and logInfo write at INFO; w and warn at WARN; e and
     * error at ERROR; log, d, debug and logDebug at DEBUG.
     */
    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
