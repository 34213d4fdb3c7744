package com.weibo.mobileads.util;

import android.util.Log;

/**
 * 广告日志
 */
public final class AdLog {

    private static boolean loggable = false;
    private static boolean verboseEnabled = false;

    /**
     * Send an error message with throwable to {@link AdLogger} and log.
     * 
     * @param msg
     * @param tr
     */
    public static void error(String msg, Throwable tr) {
        if (isLoggable("WBAd", Log.ERROR)) {
            AdLogger.getInstance().log("WBAd", msg);
            Log.e("WBAd", msg, tr);
        }
    }

    /**
     * Tag and level are ignored. The single loggable flag, false by default, gates all output.
     */
    public static boolean isLoggable(String tag, int level) {
        return loggable;
    }
}
