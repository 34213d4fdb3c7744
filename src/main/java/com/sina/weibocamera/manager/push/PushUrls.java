package com.sina.weibocamera.manager.push;

import com.sina.weibocamera.common.network.request.ApiConfig;

public class PushUrls {
    /**
     * These are fixed when the class loads, so a later change to ApiConfig.isReleaseHost() or to
     * the server setting (ApiConfig.SERVER_URL_PROPERTY) affects getBaseUrl() but not these three.
     */
    public static final String registerUpdateUrl = getBaseUrl() + "register/update";
    public static final String tagReplaceUrl = getBaseUrl() + "tag/replace";
    public static final String tagBatchUrl = getBaseUrl() + "tag/batch";

    public static String getBaseUrl() {
        return System.getProperty(ApiConfig.SERVER_URL_PROPERTY,
                ApiConfig.isReleaseHost() ? "https://push.service.example/" : "https://push-test.service.example/") + "api/";
    }
}
