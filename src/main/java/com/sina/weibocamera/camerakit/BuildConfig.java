package com.sina.weibocamera.camerakit;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_ENABLE = false;
    public static final boolean LOG_ENABLE = false;
    public static final String APPLICATION_ID = "com.sina.weibocamera.camerakit";
    public static final String BUILD_DATE = "";
    public static final String BUILD_TYPE = "release";
    public static final String ABOUT_VERSION = "";
    public static final String FLAVOR = "";
    public static final boolean HOST_RELEASE = true;
    public static final int VERSION_CODE = 422;
    public static final String VERSION_NAME = "4.2.2";
}
