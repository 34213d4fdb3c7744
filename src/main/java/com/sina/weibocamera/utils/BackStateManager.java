package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Remembers that the app went to the background, so the first screen to resume afterwards can
 * tell the rest of the app that it came back.
 */
public class BackStateManager {

    public static final String ACTION_RESUME_FROM_BACKGROUND = "com.sina.weibocamera.action.RESUME_FROM_BACKGROUND";
    /** A return after a shorter stay in the background is not announced. */
    static final long NOTIFY_INTERVAL = 30 * 1000L;

    private static BackStateManager sInstance;

    private final Context mContext;
    private boolean mInBackState;
    private long mEnterBackTime;

    private BackStateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BackStateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackStateManager(context);
        }
        return sInstance;
    }

    public void enterBackState() {
        mInBackState = true;
        mEnterBackTime = System.currentTimeMillis();
    }

    public boolean isInBackState() {
        return mInBackState;
    }

    public void clearBackState() {
        mInBackState = false;
    }

    public boolean needNotifyResume() {
        return mEnterBackTime > 0 && System.currentTimeMillis() - mEnterBackTime >= NOTIFY_INTERVAL;
    }

    public void notifyResume() {
        mEnterBackTime = 0;
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_RESUME_FROM_BACKGROUND));
    }
}
