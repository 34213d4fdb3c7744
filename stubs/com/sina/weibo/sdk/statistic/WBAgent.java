/*
 * Stand-in for the partner SDK's analytics agent (analytics services are not rebuilt): page and
 * event calls are only written to the log.
 */
package com.sina.weibo.sdk.statistic;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class WBAgent {
    private static final String TAG = "WBAgent";

    /**
     * Registration only logs the key and channel; context and extra are ignored, and no request is
     * made.
     */
    public static void registerApptoAd(Context context, String appKey, String channel, Map<String, String> extra) {
        Log.d(TAG, "register " + appKey + " " + channel);
    }

    public static void uploadAppLogs(Context context) {
    }

    public static void onPageStart(String pageId) {
        Log.d(TAG, "page start " + pageId);
    }

    public static void onPageEnd(String pageId) {
        Log.d(TAG, "page end " + pageId);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(String pageId, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + pageId + " " + eventId + " " + params);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }
}
