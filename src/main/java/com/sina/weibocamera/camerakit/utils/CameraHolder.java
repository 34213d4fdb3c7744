/*
 * Keeps one process-wide Camera handle and the camera facts read once when the single instance is
 * built at class load. openCamera goes through the synchronized open, which reconnects the held
 * device when the same id is asked for again and releases it first when another id is asked for.
 * release stops the preview and frees the device. setRotationParameter uses the cached CameraInfo
 * to turn a device rotation into a picture rotation.
 */
package com.sina.weibocamera.camerakit.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

import com.sina.weibocamera.common.util.LogUtil2;

import java.io.IOException;

@SuppressLint("NewApi")
public class CameraHolder {

    private static final String TAG = "CameraHolder";

    private Camera mCameraDevice;

    private int mUsers = 0;
    /**
     * -1 means no device is held; it is set together with mCameraDevice in open and reset in
     * releaseCamera.
     */
    private int mCameraId = -1;
    private int mNumberOfCameras;

    private Camera.CameraInfo[] mInfos;

    private static CameraHolder sHolder = new CameraHolder();

    public static synchronized CameraHolder getInstance() {
        return sHolder;
    }

    /**
     * Passing null to getCameraDisabled asks whether any device admin has disabled the camera, so
     * this returns false if any policy blocks it.
     */
    public static boolean isCameraEnable(Activity context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return !dpm.getCameraDisabled(null);
    }

    private CameraHolder() {
        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfos = new Camera.CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mInfos[i]);
            // mBackCameraId and mFrontCameraId are declared further down, but their -1
            // initializers run before this body, so only the first camera of each facing is kept;
            // with no camera of a facing, its id stays -1.
            if (mBackCameraId == -1 && mInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }
            if (mFrontCameraId == -1 && mInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    /**
     * Returns null when Camera.open or reconnect throws; mUsers is counted up only on success.
     */
    private synchronized Camera open(int cameraId) {
        if (mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                LogUtil2.logError(TAG, "fail to connect Camera", e);
                return null;
            }
        } else {
            try {
                mCameraDevice.reconnect();
            } catch (RuntimeException e) {
                LogUtil2.logError(TAG, "fail to connect Camera", e);
                return null;
            } catch (IOException e) {
                LogUtil2.logError(TAG, "reconnect failed.");
                return null;
            }
        }
        mUsers++;
        return mCameraDevice;
    }

    private synchronized void releaseCamera() {
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    public static Camera openCamera(int cameraId) {
        return CameraHolder.getInstance().open(cameraId);
    }

    /**
     * Set camera picture rotation parameter
     * @param parameters camera parameters to update
     * @param cameraId   camera id
     * @param degrees    device rotation degrees, -1 leaves the rotation at 0
     */
    public static void setRotationParameter(Camera.Parameters parameters, int cameraId, int degrees) {
        int result = 0;

        // Example: a front camera with orientation 270 and degrees 90 gives (270 - 90 + 360) % 360
        // = 180; a back camera with orientation 90 and degrees 90 gives 180. cameraId must be a
        // valid index into the cached info array.
        if (degrees != -1) {
            CameraHolder holder = CameraHolder.getInstance();
            Camera.CameraInfo info = holder.getCameraInfo()[cameraId];
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation - degrees + 360) % 360;
            } else {
                result = (info.orientation + degrees) % 360;
            }
        }

        parameters.setRotation(result);
    }

    private int mBackCameraId = -1;

    private int mFrontCameraId = -1;

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public Camera.CameraInfo[] getCameraInfo() {
        return mInfos;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    /**
     * Expects a device held from an earlier successful open; the device is released whatever the
     * user count is.
     */
    public synchronized void release() {
        mUsers--;
        mCameraDevice.stopPreview();

        releaseCamera();
    }
}
