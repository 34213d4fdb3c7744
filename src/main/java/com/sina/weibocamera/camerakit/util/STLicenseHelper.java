package com.sina.weibocamera.camerakit.util;

import android.content.Context;

import com.weibo.fastimageprocessing.util.STUtils;

/**
 * Checks the face tracking SDK's licence with the activation code kept in the preferences.
 */
public class STLicenseHelper {

    /**
     * @return whether the licence holds
     */
    public static boolean checkLicense(Context context) {
        return new STUtils(context).checkAuthenticated();
    }
}
