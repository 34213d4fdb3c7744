/*
 * Intercepts route navigation: the camera page path is held until camera, microphone, storage and
 * location permissions are granted, and every other path continues at once.
 */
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
        // Exact string match, so only this one path is gated.
        if ("/camera/camera".equals(path)) {
            // 进入拍照页面要先申请相机相关权限
            cn.garlavik.ezpermission.EzPermission.permissions(cn.garlavik.ezpermission.Permission.CAMERA, cn.garlavik.ezpermission.Permission.MICROPHONE,
                    cn.garlavik.ezpermission.Permission.STORAGE, cn.garlavik.ezpermission.Permission.LOCATION)
                    .request(BaseApplication.instance, new cn.garlavik.ezpermission.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Navigation resumes only from onGranted; no other callback method is
                            // overridden here, and the request is made with the application
                            // instance rather than an activity.
                            callback.onContinue(postcard);
                        }
                    });
        } else {
            callback.onContinue(postcard);
        }
    }
}
