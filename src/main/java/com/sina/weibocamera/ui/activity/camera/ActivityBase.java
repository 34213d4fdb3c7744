/*
 * Base for camera screens. It opens the camera from onResume, or waits for the window to regain
 * focus when no camera is held and the secure lock screen is up; subclasses supply openCamera. The
 * resumePending flag links onResume, onWindowFocusChanged and onPause: only that deferral sets it,
 * and any open or pause clears it. When the app has left the foreground, onStop marks it as
 * backgrounded through the shared ActivityStateHelper. The next onResume clears that mark and
 * restores saved state if the helper says to.
 */
package com.sina.weibocamera.ui.activity.camera;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.utils.ActivityStateHelper;
import com.sina.weibocamera.utils.DeviceNameUtils;

public abstract class ActivityBase extends BaseActivity {

    private ActivityStateHelper stateHelper;
    protected Camera camera;
    private boolean resumePending;


    protected abstract void openCamera();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream rather than the ringer while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        stateHelper = ActivityStateHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Long presses of the menu and search keys are swallowed.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.isLongPress()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private boolean isDeviceLocked() {
        KeyguardManager keyguardManager
                = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null
                && keyguardManager.isKeyguardLocked()
                && keyguardManager.isKeyguardSecure());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumePending = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null && !hasWindowFocus() && isDeviceLocked()) {
            resumePending = true;
        } else {
            openCamera();
            resumePending = false;
        }

        if (stateHelper.isMarkedInBackground()) {
            stateHelper.clearBackgroundMark();
            if (stateHelper.shouldRestore()) {
                stateHelper.restore();
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!DeviceNameUtils.isAppOnForeground(getApplicationContext())) {
            stateHelper.markInBackground();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && resumePending) {
            openCamera();
            resumePending = false;
        }
    }
}
