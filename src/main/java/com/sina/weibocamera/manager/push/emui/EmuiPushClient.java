/*
 * Keeps one client per process and asks the Huawei push service for a token.
 */
package com.sina.weibocamera.manager.push.emui;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

/**
 * Connects the app to the Huawei push service; the token arrives at EmuiPushReceiver.onToken.
 */
public class EmuiPushClient {
    private static EmuiPushClient sInstance;
    private Context mContext;

    /**
     * Only the application context is kept, so no activity outlives its screen through this
     * singleton.
     */
    private EmuiPushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EmuiPushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmuiPushClient(context);
        }
        return sInstance;
    }

    /**
     * Returns at once; the token comes later to the receiver.
     */
    public void connect() {
        PushManager.requestToken(mContext);
    }
}
