/*
 * Launches CameraActivity and then finishes itself, so this activity only forwards to the camera
 * screen and does not stay on the back stack.
 */
package com.sina.weibocamera.camerakit.debug;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.base.BaseActivity;

public class CameraKitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CameraActivity.class));
        finish();
    }

}
