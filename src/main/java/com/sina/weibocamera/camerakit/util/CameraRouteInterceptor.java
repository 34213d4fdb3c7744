package com.sina.weibocamera.camerakit.util;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.sina.weibocamera.common.base.BaseApplication;

public class CameraRouteInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {

    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        // Only the camera page waits on the permission call; every other path continues
        // immediately.
        if ("/camera/camera".equals(path)) {
            // 进入拍照页面要先申请相机相关权限
            cn.garlavik.ezpermission.a_2.a(cn.garlavik.ezpermission.b_2.b, cn.garlavik.ezpermission.b_2.e,
                    cn.garlavik.ezpermission.b_2.i, cn.garlavik.ezpermission.b_2.d)
                    .a(BaseApplication.instance, new cn.garlavik.ezpermission.c_2() {
                        @Override
                        public void a() {
                            // This route continues only from this callback. If the callback is
                            // never invoked, the navigation is left pending.
                            callback.onContinue(postcard);
                        }
                    });
        } else {
            callback.onContinue(postcard);
        }
    }
}
