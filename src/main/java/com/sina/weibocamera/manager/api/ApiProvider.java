/*
 * Keeps one WeiboApi client, built by Retrofit from ApiConfig's builder and API URL when the class
 * loads; initService rebuilds it and changes what getService returns.
 */
package com.sina.weibocamera.manager.api;

import com.sina.weibocamera.common.network.request.ApiConfig;

public class ApiProvider {
    private static WeiboApi service;

    static {
        initService();
    }

    public static void initService() {
         service = ApiConfig.createRetrofitBuilder().baseUrl(ApiConfig.getApiUrl())
                .build().create(WeiboApi.class);
    }

    public static WeiboApi getService() {
        return service;
    }
}
