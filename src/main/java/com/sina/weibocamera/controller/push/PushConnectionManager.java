package com.sina.weibocamera.controller.push;

import android.content.Context;

import com.sina.push.PushManager;
import com.sina.weibocamera.manager.push.PushCallbackImpl;
import com.sina.weibocamera.manager.push.PushHelper;

/**
 * Looks at the push SDK's connection for PushServiceProxy and tells a listener what it needs: the
 * channel opened, the push service woken, or the connection refreshed.
 */
public class PushConnectionManager {

    public interface PushConnectionListener {
        /** The push channel was never opened. */
        void onNeedInit();

        /** The channel is open but the push service is not running. */
        void onNeedAwake();

        /** The push service runs; its connection may be renewed. */
        void onRefreshConnection();
    }

    private static PushConnectionManager sInstance;

    private final Context mContext;
    private PushManager mPushManager;

    private PushConnectionManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushConnectionManager(context);
        }
        return sInstance;
    }

    public void init() {
        mPushManager = PushManager.getInstance(mContext);
    }

    /**
     * Calls the listener at once for the SDK's push state: 0 not opened, 1 opened with the
     * service stopped, 2 running.
     */
    public void addListener(PushConnectionListener listener) {
        switch (mPushManager.getPushState()) {
            case 0:
                listener.onNeedInit();
                break;
            case 1:
                listener.onNeedAwake();
                break;
            default:
                listener.onRefreshConnection();
                break;
        }
    }

    /** Opens the push channel as the app does when it starts. */
    public void wakeUp() {
        PushHelper.initPush(mContext, new PushCallbackImpl());
    }

    public void refreshConnection() {
        mPushManager.refreshConnection();
    }
}
