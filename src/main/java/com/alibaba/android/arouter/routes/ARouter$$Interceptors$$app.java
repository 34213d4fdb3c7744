/*
 * Gives ARouter the app's route interceptors, keyed by priority. CameraRouteInterceptor is the
 * only entry, at priority 1.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.sina.weibocamera.camerakit.util.CameraRouteInterceptor;

import java.util.Map;

/**
 * The app's route interceptors by priority: the camera's permission request.
 */
public class ARouter$$Interceptors$$app implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(1, CameraRouteInterceptor.class);
    }
}
