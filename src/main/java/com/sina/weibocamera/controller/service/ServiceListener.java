package com.sina.weibocamera.controller.service;

import android.content.Intent;

/**
 * Work registered with CameraService for one action: told when the service is created and
 * destroyed, and handed each start with that action.
 */
public interface ServiceListener {

    void onCreate();

    void onDestroy();

    void onStart(Intent intent, int startId);
}
