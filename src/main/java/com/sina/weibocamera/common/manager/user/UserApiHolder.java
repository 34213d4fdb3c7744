/*
 * Keeps one process-wide UserApi built from ApiConfig.
 */
package com.sina.weibocamera.common.manager.user;

import com.sina.weibocamera.common.network.request.ApiConfig;

public class UserApiHolder {

    private static UserApi service;

    static {
        // Runs once when the class is first used, so getService has a service without any explicit
        // setup call.
        initService();
    }

    /**
     * Replaces the shared service, so callers that fetch it afterwards get one bound to whatever
     * URL getApiUrl returns at that time.
     */
    public static void initService() {
        service = ApiConfig.createRetrofitBuilder().baseUrl(ApiConfig.getApiUrl())
                .build().create(UserApi.class);
    }

    public static UserApi getService() {
        return service;
    }
}
