/*
 * Stand-in for the Tencent MTA analytics SDK's settings (not served): it keeps the values.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static boolean sDebug;
    private static boolean sAutoExceptionCaught;

    public static void setDebugEnable(boolean enable) {
        sDebug = enable;
    }

    public static void setAutoExceptionCaught(boolean enable) {
        sAutoExceptionCaught = enable;
    }

    public static void initNativeCrashReport(Context context, String dir) {
    }
}
