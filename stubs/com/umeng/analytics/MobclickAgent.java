/*
 * Every call only writes a log line; switching crash catching or activity duration tracking, and
 * the config's crash flag, has no effect here, unlike Umeng, where these change what is collected.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (not served). It sends nothing anywhere: the calls the app
 * makes are written to the log, so page and event tracking can be followed there.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type,
                                 boolean catchCrash) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start " + config.appKey + " channel " + config.channel);
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context);
    }

    public static void onPageStart(String pageId) {
        Log.d(TAG, "page start " + pageId);
    }

    public static void onPageEnd(String pageId) {
        Log.d(TAG, "page end " + pageId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
