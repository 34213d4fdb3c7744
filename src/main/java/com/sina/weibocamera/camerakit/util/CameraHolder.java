/*
 * Keeps one process-wide holder that enumerates the device cameras once, when the class loads, and
 * records the first back-facing and first front-facing ids. openCamera routes to connectCamera,
 * which holds at most one open Camera: asking for a different id releases the held one first, and
 * asking for the same id reconnects it. stopCamera stops the preview and releases the camera, so
 * the next open starts fresh. setCameraRotation reads the stored CameraInfo to turn a display
 * rotation into the rotation written to capture parameters.
 */
package com.sina.weibocamera.camerakit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

import com.sina.weibocamera.common.util.LogUtil2;

import java.io.IOException;

/**
 * Class used to keep the reference of the camera device.
 */
@SuppressLint("NewApi")
public class CameraHolder {
    /**
     * Created eagerly, so loading the class already queries the camera hardware.
     */
    private static CameraHolder instance = new CameraHolder();
    private int cameraCount;
    private Camera.CameraInfo[] cameraInfos;
    private Camera camera;
    /**
     * Id of the held camera, or -1 while none is held.
     */
    private int cameraId;
    /**
     * Stays -1 unless the constructor finds a camera with that facing; only the lowest such index
     * is kept, so facings back, front, back give back 0 and front 1.
     */
    private int backCameraId;
    private int frontCameraId;

    /**
     * Raised on each successful connect and lowered in stopCamera.
     */
    private int openCount = 0;

    private CameraHolder() {
        cameraId = -1;
        backCameraId = -1;
        frontCameraId = -1;
        cameraCount = Camera.getNumberOfCameras();
        cameraInfos = new Camera.CameraInfo[cameraCount];
        for (int i = 0; i < cameraCount; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
            if (backCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }

            if (frontCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }

    public synchronized static CameraHolder getInstance() {
        return instance;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public Camera.CameraInfo[] getCameraInfos() {
        // Returns the internal array itself, so callers share it and can modify it.
        return cameraInfos;
    }

    /**
     * Tries to open the hardware camera. If the camera is being used or
     * unavailable then return {@code null}.
     */
    private synchronized Camera connectCamera(int cameraId) {
        // Only one camera is held, so switching to another id releases the current one before
        // opening.
        if (camera != null && this.cameraId != cameraId) {
            camera.release();
            this.camera = null;
            this.cameraId = -1;
        }

        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
                this.cameraId = cameraId;
            } catch (RuntimeException e) {
                LogUtil2.logError("CameraHolder", "fail to connect Camera", e);
                return null;
            }
        } else {
            // The same id is already held, so it is reconnected instead of opened again; on
            // failure the held camera and its id are kept and null is returned.
            try {
                camera.reconnect();
            } catch (RuntimeException e) {
                LogUtil2.logError("CameraHolder", "fail to connect Camera", e);
                return null;
            } catch (IOException e) {
                LogUtil2.logError("CameraHolder", "reconnect failed.");
                return null;
            }
        }
        openCount++;
        return camera;
    }

    public static boolean isCameraEnabled(Activity activity) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Passing null asks whether any device admin has disabled the camera.
        return !dpm.getCameraDisabled(null);
    }

    public static Camera openCamera(int cameraId) {
        return instance.connectCamera(cameraId);
    }

    public static void setCameraRotation(Camera.Parameters parameters, int device, int displayRotate) {
        if (displayRotate != -1) {

            int rotate;
            Camera.CameraInfo info = instance.getCameraInfos()[device];
            // displayRotate is in degrees and -1 yields rotation 0; device indexes cameraInfos.
            // Front cameras subtract and back cameras add: back orientation 90 with display 90
            // gives 180, and front orientation 270 with display 90 gives 180, or 270 with display
            // 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotate = (info.orientation - displayRotate + 360) % 360;
            } else {
                rotate = (info.orientation + displayRotate) % 360;
            }
            parameters.setRotation(rotate);
        } else {
            parameters.setRotation(0);
        }
    }

    public synchronized void stopCamera() {
        // Expects a held camera. Releasing clears cameraId, so a later openCamera for the same id
        // does a full open rather than a reconnect.
        openCount--;
        camera.stopPreview();
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        camera.release();
        camera = null;
        cameraId = -1;
    }

    public int getBackCameraId() {
        return backCameraId;
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }
}
