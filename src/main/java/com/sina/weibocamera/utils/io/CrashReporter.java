package com.sina.weibocamera.utils.io;

import android.content.Context;
import android.util.Log;

/**
 * Reports a caught error with the part of the app it came from.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void report(Context context, Throwable error, String module) {
        Log.e(TAG, "[" + module + "] " + (context == null ? "" : context.getPackageName()), error);
    }
}
