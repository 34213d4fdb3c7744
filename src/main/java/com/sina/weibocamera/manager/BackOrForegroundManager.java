/*
 * Tracks whether the app is in the foreground and whether the screen is on and unlocked. The
 * singleton registers a receiver on the application context for the screen-off, screen-on and
 * user-present broadcasts. Screen off switches a foreground app to background, while screen on
 * without the keyguard, or an unlock, switches it back. Both switches happen only when Utils
 * reports the app running in the foreground. doOnBackGround and doOnForeGround are guarded by
 * mBackground, so repeated calls do nothing. Each switch broadcasts the change, starts or stops
 * NoticeNumberManager polling, and going to background records the active time.
 */
package com.sina.weibocamera.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.AppBroadcastHelper;
import com.sina.weibocamera.common.utils.Constants;
import com.sina.weibocamera.manager.push.NotifyManager;
import com.sina.weibocamera.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类用来辨别是否从后台到前台，以及是否在熄屏状态
 */
public class BackOrForegroundManager {
    /**
     * Starts true, so the first doOnForeGround call takes effect.
     */
    private boolean mBackground = true;
    // 是否处于非锁屏状态
    private boolean mUserPresent = true;
    /**
     * Zero means no foreground start has been recorded.
     */
    private long mChangeTime;
    private Context mContext;
    private KeyguardManager mKeyguardManager;
    private static BackOrForegroundManager mManager;
    private static BroadcastReceiver mReceiver;

    private BackOrForegroundManager(Context context) {
        // The application context is kept, so the singleton holds no activity. The context passed
        // to later getInstance calls is ignored.
        mContext = context.getApplicationContext();
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        registerBroadCast();
    }

    public static BackOrForegroundManager getInstance(Context context) {
        if (mManager == null) {
            mManager = new BackOrForegroundManager(context);
        }
        return mManager;

    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        mUserPresent = false;
                        if (Utils.isWeiboRunningForground(mContext) && !mBackground) {
                            doOnBackGround();
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // A screen turned on while the keyguard is showing changes nothing. The
                        // later ACTION_USER_PRESENT handles the unlock.
                        if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
                            // 亮屏且不处于锁屏状态
                            mUserPresent = true;
                            if (Utils.isWeiboRunningForground(mContext) && mBackground) {
                                doOnForeGround();
                            }
                        }
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        // 用户解锁屏幕
                        mUserPresent = true;
                        if (Utils.isWeiboRunningForground(mContext) && mBackground) {
                            doOnForeGround();
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // receiver 未注册时会抛出此异常，忽略
            }
        }
    }

    public void destroy() {
        mKeyguardManager = null;
        unregisterReceiver();
    }


    public void doOnBackGround() {
        if (!mBackground) {
            // Active time is only reported when a foreground start was recorded and the time is
            // positive and below the limit. For example, 90500 ms gives active_time "90", in whole
            // seconds.
            if (mChangeTime != 0) {
                long activeTime = System.currentTimeMillis() - mChangeTime;
                mChangeTime = 0;
                if (activeTime > 0 && activeTime < 14400000) {
                    //60s * 60(1 hour) * 4 = 4小时
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("active_time", "" + activeTime / 1000);
                    StatisticsManager.onEvent(mContext, "894", map);
                }
            }
            AppBroadcastHelper.sendBroadcast(new Intent(Constants.BROADCAST_TO_BACKGROUND));
            mBackground = true;

            // Besides uploading logs, going to background stops the message-count polling that
            // doOnForeGround starts.
            WBAgent.uploadAppLogs(mContext);
            NoticeNumberManager.sInst.stop();
        }
    }

    public void doOnForeGround() {
        if (mBackground) {
            // The foreground start time is what doOnBackGround later uses to measure active time.
            mChangeTime = System.currentTimeMillis();
            NotifyManager.stance.clearNotification();
            mBackground = false;
            AppBroadcastHelper.sendBroadcast(new Intent(Constants.BROADCAST_TO_FORGROUND));
            NoticeNumberManager.sInst.start();
        }
    }

    /**
     * False after screen off. True after screen on without the keyguard, or after an unlock.
     */
    public boolean getUserPresent() {
        return mUserPresent;
    }

    public boolean isBackground() {
        return mBackground;
    }
}
