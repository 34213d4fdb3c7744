/*
 * Wraps android.util.Log under one tag; every method first checks DataCenterConfig.logEnabled,
 * which command 604 in SinaPushService switches in its process, so each call writes nothing while
 * it is off.
 */
package com.sina.push.utils;

import android.util.Log;

import com.sina.push.datacenter.DataCenterConfig;

/**
 * Logcat output of the push SDK, written only while DataCenterConfig.logEnabled is on.
 */
public class LogUtil {
    private static final String TAG = "SinaPush";

    public static void verbose(String msg) {
        if (DataCenterConfig.logEnabled) {
            // The caller still builds the message text even when logging is off; only the write is
            // skipped.
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (DataCenterConfig.logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (DataCenterConfig.logEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warning(String msg) {
        if (DataCenterConfig.logEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (DataCenterConfig.logEnabled) {
            Log.e(TAG, msg);
        }
    }

    public static void error(String msg, Throwable tr) {
        if (DataCenterConfig.logEnabled) {
            Log.e(TAG, msg, tr);
        }
    }
}
