package com.sina.weibocamera.utils;

import android.view.Menu;

import com.sina.weibocamera.common.network.request.ApiConfig.*;

/**
 * Hosts and cache folders of the older request layer. The API host follows the same setting as
 * the rest of the app (the app.server.url property); without it the release host is used.
 */
public class ApiConfig {

    public static final boolean DEBUG = false;

    public static final String HOST_RELEASE = "http://api.camera.example";
    public static final String HOST_TEST = "http://test.api.camera.example";

    /** The API host, without a trailing slash; paths are appended as "/user/show". */
    public static String BASE_URL = hostFor(HOST_RELEASE);

    public static final String CACHE_DIR = AppConfig.APP_DIR + "cache/";
    public static final String FILTER_CACHE_DIR = CACHE_DIR + "filters/";

    /**
     * Switches the host from the debug menu: Menu.FIRST is the release host, the next item the
     * test host. A set app.server.url keeps its place.
     */
    public static void switchApiHost(int id) {
        if (id == Menu.FIRST) {
            BASE_URL = hostFor(HOST_RELEASE);
        } else if (id == Menu.FIRST + 1) {
            BASE_URL = hostFor(HOST_TEST);
        }
    }

    private static String hostFor(String defaultHost) {
        String url = System.getProperty(com.sina.weibocamera.common.network.request.ApiConfig.SERVER_URL_PROPERTY,
                defaultHost);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
