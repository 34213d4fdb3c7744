/*
 * Forwards app analytics to two trackers, the Umeng MobclickAgent and the Weibo WBAgent, through
 * static calls. init is called once with a Context to configure both. The lifecycle, page and
 * event calls then send each report to WBAgent first and MobclickAgent second, logging any
 * Throwable instead of letting it reach the caller. Empty page ids and activity codes are dropped
 * before either tracker is called.
 */
package com.sina.weibocamera.common.manager;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.common.util.ChannelUtil;
import com.sina.weibocamera.common.util.LogUtil2;

import java.util.Map;

public class DataCollectionManager {
    private static final String TAG = "DataCollectionManager";

    public static void init(Context context) {
        // initAnalytics has no try block, so an exception there leaves init before the Weibo
        // tracker is registered.
        initAnalytics(context);
        initWeiboStats(context);
    }

    private static void initAnalytics(Context context) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
                "YOUR_UMENG_APP_KEY", ChannelUtil.getChannelName(),
                MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Automatic activity timing is turned off here, which leaves page timing to the
        // onPageStart and onPageEnd calls below.
        MobclickAgent.openActivityDurationTrack(false);
    }

    private static void initWeiboStats(Context context) {
        try {
            WBAgent.registerApptoAd(context,
                    "YOUR_WEIBO_APP_KEY",
                    ChannelUtil.getChannelId(),
                    null);
            WBAgent.uploadAppLogs(context);
        } catch (Throwable tr) {
            LogUtil2.logException(TAG, tr);
        }
    }

    /**
     * Both trackers share one try block, so if WBAgent throws, MobclickAgent is not notified for this
     * resume. The same holds for onPause.
     */
    public static void onResume(Context context) {
        try {
            WBAgent.onResume(context);
            MobclickAgent.onResume(context);
        } catch (Throwable tr) {
            LogUtil2.logException(TAG, tr);
        }
    }

    public static void onPause(Context context) {
        try {
            WBAgent.onPause(context);
            MobclickAgent.onPause(context);
        } catch (Throwable tr) {
            LogUtil2.logException(TAG, tr);
        }
    }

    public static void onPageStart(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            try {
                WBAgent.onPageStart(pageId);
                MobclickAgent.onPageStart(pageId);
            } catch (Throwable tr) {
                LogUtil2.logException(TAG, tr);
            }
        }
    }

    public static void onPageEnd(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            try {
                WBAgent.onPageEnd(pageId);
                MobclickAgent.onPageEnd(pageId);
            } catch (Throwable tr) {
                LogUtil2.logException(TAG, tr);
            }
        }
    }

    public static void onEvent(String activityCode, String eventId) {
        // A null map is replaced by an empty one in onEventWithParams, so callers may omit params.
        onEventWithParams(activityCode, eventId, null);
    }

    public static void onEvent(String activityCode, String eventId, Map<String, String> params) {
        onEventWithParams(activityCode, eventId, params);
    }

    public static void onEventWithParams(String activityCode, String eventId, Map<String, String> params) {
        if (!TextUtils.isEmpty(activityCode)) {
            if (params == null) {
                params = new ArrayMap<>();
            }
            try {
                WBAgent.onEvent(activityCode, eventId, params);
                // PageId is added after the Weibo call, so only MobclickAgent sees it. The put
                // goes into the caller's own map, which keeps the extra entry afterwards. If
                // WBAgent throws, MobclickAgent gets nothing for this event.
                params.put("PageId", activityCode);
                MobclickAgent.onEvent(null, eventId, params);
            } catch (Throwable tr) {
                LogUtil2.logException(TAG, tr);
            }
        }
    }
}
