package com.sina.weibocamera.testing;

import android.content.Context;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.PreferenceUtil;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own CameraApplication, started as on a device: the route tables ARouter.init lists
 * from the APK's dex at install are put where it reads them first (the host has no dex). The
 * settings file is this application's own, as after a fresh install (the class keeps the first).
 */
public class RoutedCameraApplication extends CameraApplication {
    @Override
    public void onCreate() {
        Backend.start();
        Routes.prime(this);
        if (BaseApplication.gContext != null) {
            ReflectionHelpers.setStaticField(PreferenceUtil.class, "sPref",
                    getSharedPreferences("Settings", Context.MODE_PRIVATE));
        }
        super.onCreate();
    }
}
