package com.sina.weibocamera.controller.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Wakes the push proxy and clears the app's push notifications.
 */
public class PushBroadcastHelper {

    public static final String ACTION_PUSH = "com.sina.weibocamera.action.PUSH";
    public static final String EXTRA_TYPE = "start_weiboservice_type";

    /** True from a wake-up until the proxy has taken the intent. */
    public static volatile boolean isProcessing = false;

    /** Hands the given event type to PushServiceProxy, once at a time. */
    public static void sendPushBroadcast(Context context, int type) {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            isProcessing = false;
            throw e;
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
