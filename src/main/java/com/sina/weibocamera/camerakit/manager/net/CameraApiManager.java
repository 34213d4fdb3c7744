package com.sina.weibocamera.camerakit.manager.net;

import com.sina.weibocamera.common.network.request.ApiHelper;

import d.n;

public class CameraApiManager {

    private static CameraApiService sCameraApiService;
    private static WeiboService sWeiboService;

    static {
        createService();
    }

    /**
     * Called once by the static block. Calling it again replaces both cached services, and the
     * getters then return the new ones.
     */
    public static void createService() {
        n.a_2 retrofitBuilder = ApiHelper.createRetrofitBuilder();
        sCameraApiService = retrofitBuilder.a(ApiHelper.getHostV2()).a()
                .a(CameraApiService.class);
        sWeiboService = retrofitBuilder.a(ApiHelper.HOST_MULTIMEDIA).a().a(WeiboService.class);
    }

    public static CameraApiService getService() {
        return sCameraApiService;
    }

    public static WeiboService getWeiboService() {
        return sWeiboService;
    }

}
