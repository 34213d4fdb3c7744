/*
 * Builds static Retrofit clients for two backends when the class loads and hands them out through
 * getters; calling createService again rebuilds both from ApiHelper's current hosts.
 */
package com.sina.weibocamera.camerakit.manager.net;

import com.sina.weibocamera.common.network.request.ApiHelper;

import retrofit2.Retrofit;

public class CameraApiManager {

    private static CameraApiService sCameraApiService;
    private static WeiboService sWeiboService;

    static {
        createService();
    }

    public static void createService() {
        Retrofit.Builder retrofitBuilder = ApiHelper.createRetrofitBuilder();
        sCameraApiService = retrofitBuilder.baseUrl(ApiHelper.getHostV2()).build()
                .create(CameraApiService.class);
        // Reuses the same builder, and baseUrl overwrites its host, which leaves the camera
        // service already built on the line above unchanged.
        sWeiboService = retrofitBuilder.baseUrl(ApiHelper.getMultimediaHost()).build().create(WeiboService.class);
    }

    public static CameraApiService getService() {
        return sCameraApiService;
    }

    public static WeiboService getWeiboService() {
        return sWeiboService;
    }

}
