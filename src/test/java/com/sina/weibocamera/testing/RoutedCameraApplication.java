package com.sina.weibocamera.testing;

import com.sina.weibocamera.CameraApplication;

/**
 * The app's own CameraApplication, started as on a device: the route tables ARouter.init lists
 * from the APK's dex at install are put where it reads them first (the host has no dex).
 */
public class RoutedCameraApplication extends CameraApplication {
    @Override
    public void onCreate() {
        Backend.start();
        Routes.prime(this);
        super.onCreate();
    }
}
