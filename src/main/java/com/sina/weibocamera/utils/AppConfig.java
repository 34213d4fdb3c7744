package com.sina.weibocamera.utils;

import android.os.Environment;

/**
 * Build flags and storage folders of the older screens.
 */
public class AppConfig {

    /** Release builds hide the host-switch menu. */
    public static boolean isRelease = true;

    /** The database lives in the app's own folder, not on external storage. */
    public static boolean useInternalStorage = true;

    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/.weibocamera/";
    public static final String LOCAL_MUSIC_DIR = APP_DIR + "music/";
    public static final String TEMPLATE_DIR = APP_DIR + "template/";
}
