/*
 * Acts as a navigation interceptor for the routing library, holding the camera route until a
 * permission check on camera, external-storage write and audio recording ends. Each permission
 * item carries a display label and an icon resource. The check runs against the application
 * context, not the screen that started the navigation.
 */
package com.sina.weibocamera.camerakit.utils;

import android.Manifest;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.DefaultPermissionCallback;
import com.sina.weibocamera.common.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

public class CameraInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
    }

    /**
     * Only the "/camera/camera" path waits for the camera, storage and audio permission check.
     * Every other postcard goes straight to callback.onContinue.
     */
    @Override
    public void process(final Postcard postcard, final InterceptorCallback callback) {
        if ("/camera/camera".equals(postcard.getPath())) {

            // The three permissions are handed to PermissionHelper in this list order.
            List<PermissionItem> permissionList = new ArrayList<>();
            permissionList.add(new PermissionItem(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));
            permissionList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入SD卡", R.drawable.permission_ic_storage));
            permissionList.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "录音", R.drawable.permission_ic_micro_phone));
            // The postcard reaches callback.onContinue only from onFinish, using the
            // application-wide context.
            PermissionHelper.create(BaseApplication.gContext).checkPermission(permissionList, new DefaultPermissionCallback() {
                // This is the only place the held camera navigation resumes; process never calls
                // onInterrupt, so once the check finishes, navigation always goes on.
                @Override
                public void onFinish() {
                    callback.onContinue(postcard);
                }
            });
        } else {
            callback.onContinue(postcard);
        }
    }
}
