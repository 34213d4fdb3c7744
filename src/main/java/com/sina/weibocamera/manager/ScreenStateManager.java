/*
 * Tracks whether the app is in the foreground or background and whether the screen is on, and runs
 * the side effects tied to each switch. A receiver registered in the constructor listens for
 * screen off, screen on and user present. It calls onEnterBackground or onEnterForeground when one
 * of the app's activities is on top; both methods are public, so other callers can drive them too.
 * Each switch is guarded by inBackground, so repeated calls are ignored. Entering the background
 * reports active time, sends a local broadcast, uploads logs and stops notice polling. Entering
 * the foreground resets notifications, sends a broadcast, starts polling and reports a start.
 */
package com.sina.weibocamera.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.util.LocalBroadcastUtils;
import com.sina.weibocamera.utils.CommonUtils;

import java.util.Map;

/**
 * 记录应用进入前后台，活跃时间等行为数据
 * 维护应用进入后台，进入前台等时机的状态 提供 通知 后续处理
 */
public class ScreenStateManager {

    private static ScreenStateManager instance;

    private BroadcastReceiver receiver;
    private Context             appContext;
    private KeyguardManager     keyguardManager;

    /**
     * 是否在后台
     */
    private boolean inBackground = true;
    /**
     * screenOn is only recorded and exposed through getScreenOn; the switching logic does not read
     * it.
     */
    private boolean screenOn     = true;

    private long foregroundStartTime;

    private ScreenStateManager(Context context) {
        appContext = context.getApplicationContext();
        keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        registerScreenReceiver();
    }

    /**
     * Only the application context is kept, so passing an activity here does not hold on to that
     * activity.
     */
    public static ScreenStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private void registerScreenReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        screenOn = false;
                        // Turning the screen off while the app is on top counts as going to the
                        // background.
                        if (CommonUtils.isTopActivityInApp(appContext) && !inBackground) {
                            onEnterBackground();
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // A screen-on while the keyguard still blocks input is ignored here; the
                        // USER_PRESENT broadcast after unlock handles that case.
                        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                            screenOn = true;
                            if (CommonUtils.isTopActivityInApp(appContext) && inBackground) {
                                onEnterForeground();
                            }
                        }
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        screenOn = true;
                        if (CommonUtils.isTopActivityInApp(appContext) && inBackground) {
                            onEnterForeground();
                        }
                    }
                }
            };
        }
        // 注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(receiver, filter);
    }

    public boolean getInBackground() {
        return inBackground;
    }

    public boolean getScreenOn() {
        return screenOn;
    }

    /**
     * 应用程序进入后台
     */
    public void onEnterBackground() {
        if (!inBackground) {
            // A foregroundStartTime of 0 means no start was recorded. It is zeroed right away, so
            // one foreground period is reported at most once.
            if (foregroundStartTime != 0) {
                long tmp = System.currentTimeMillis() - foregroundStartTime;
                foregroundStartTime = 0;
                // Only durations above 0 and under 4 hours (14,400,000 ms) are sent, in whole
                // seconds; for example, 95,500 ms is sent as "95".
                if (tmp > 0 && tmp < 4 * 60 * 60 * 1000) {//过滤掉时间异常的上报
                    Map<String, String> extend = new ArrayMap<>(1);
                    extend.put("active_time", "" + tmp / 1000);
                    DataCollectionManager.onEventWithParams("30000011", "894", extend);
                }
            }
            Intent intent = new Intent("com.sina.weibocamera.common.action.BROADCAST_TO_BACKGROUND");
            LocalBroadcastUtils.sendLocalBroadcast(intent);
            inBackground = true;
            //上传微博日志
            WBAgent.uploadAppLogs(appContext);
            //停止轮询通知
            NoticeManager.getInstance()
                         .stopPolling();
        }
    }

    /**
     * 应用程序进入前台
     */
    public void onEnterForeground() {
        if (inBackground) {
            foregroundStartTime = System.currentTimeMillis();
            // Clearing notifications and restarting the NotificationHelper counters happens on
            // every switch to the foreground.
            NotificationHelper.stance.reset();
            inBackground = false;
            Intent intent = new Intent("com.sina.weibocamera.common.action.BROADCAST_TO_FORGROUND");
            LocalBroadcastUtils.sendLocalBroadcast(intent);
            //开始轮询通知
            NoticeManager.getInstance()
                         .startPolling();
            BehaviorReporter.reportStart();
        }
    }

    public void release() {
        keyguardManager = null;
        unregisterScreenReceiver();
    }

    private void unregisterScreenReceiver() {
        if (receiver != null) {
            try {
                // IllegalArgumentException means the receiver was not registered, for example when
                // release runs twice; it is ignored.
                appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
