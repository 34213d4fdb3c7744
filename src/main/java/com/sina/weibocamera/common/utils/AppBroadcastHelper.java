package com.sina.weibocamera.common.utils;

import android.content.Intent;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * Sends the older helpers' broadcasts from the application context, so they also reach receivers
 * outside the app (the launchers that BadgeUtils tells the unread count).
 */
public class AppBroadcastHelper {

    public static void sendBroadcast(Intent intent) {
        BaseApplication.instance.sendBroadcast(intent);
    }
}
