package com.sina.weibocamera.camerakit.utils;

import android.Manifest;
import android.content.Context;

import com.alibaba.android.arouter.d.e.a_2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.DefaultPermissionCallback;
import com.sina.weibocamera.common.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.c_2;

public class CameraInterceptor implements a_2 {

    @Override
    public void init(Context context) {
    }

    /**
     * Only the "/camera/camera" path waits for the camera, storage and audio permission check.
     * Every other postcard goes straight to callback.a.
     */
    @Override
    public void process(final com.alibaba.android.arouter.d.a_2 postcard, final com.alibaba.android.arouter.d.a.a_2 callback) {
        if ("/camera/camera".equals(postcard.p())) {

            List<c_2> permissionList = new ArrayList<>();
            permissionList.add(new c_2(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));
            permissionList.add(new c_2(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入SD卡", R.drawable.permission_ic_storage));
            permissionList.add(new c_2(Manifest.permission.RECORD_AUDIO, "录音", R.drawable.permission_ic_micro_phone));
            // The postcard reaches callback.a only from onFinish, using the application-wide
            // context.
            PermissionHelper.create(BaseApplication.gContext).checkPermission(permissionList, new DefaultPermissionCallback() {
                @Override
                public void onFinish() {
                    callback.a(postcard);
                }
            });
        } else {
            callback.a(postcard);
        }
    }
}
