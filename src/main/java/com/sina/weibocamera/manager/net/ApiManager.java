/*
 * Builds a Retrofit ApiService against ApiHelper.getHostV2() when the class loads; createService()
 * replaces it, and getService() returns the latest instance.
 */
package com.sina.weibocamera.manager.net;

import com.sina.weibocamera.common.network.request.ApiHelper;

public class ApiManager {
    private static ApiService sApiService;

    static {
        createService();
    }

    public static void createService() {
        sApiService = ApiHelper.createRetrofitBuilder()
                .baseUrl(ApiHelper.getHostV2())
                .build()
                .create(ApiService.class);
    }

    public static ApiService getService() {
        return sApiService;
    }

}
