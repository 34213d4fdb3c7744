/*
 * Sends an intent through the in-process LocalBroadcastManager tied to the application instance,
 * which must be set before this is called.
 */
package com.sina.weibocamera.common.util;

import android.content.Intent;

import com.sina.weibocamera.common.base.BaseApplication;

public class LocalBroadcastUtils {

    public static void sendLocalBroadcast(Intent intent) {
    	android.support.v4.content.LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }
}
