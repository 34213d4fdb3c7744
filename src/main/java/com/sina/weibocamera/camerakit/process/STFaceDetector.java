/*
 * Face detector for IFaceDetect built on two native human-action instances: one for camera and
 * video frames in NV21, one for single RGBA bitmaps, each created with its own configuration. The
 * constructor loads the same model asset into both on two background threads, so detection calls
 * can arrive before loading has finished. A lock on this object coordinates the loader threads
 * with destroy: an instance that finishes loading after destroy is released by its own thread.
 * convertFaces turns each native result into Face objects with 106 points and reports through the
 * callback whether a face array came back.
 */
package com.sina.weibocamera.camerakit.process;

import android.content.Context;
import android.graphics.PointF;

import com.sensetime.stmobile.STHumanAction;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STMobileFaceInfo;
import com.sensetime.stmobile.model.STPoint;
import com.sina.weibocamera.camerakit.util.STLicenseHelper;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.face.IFaceDetect;

public class STFaceDetector implements IFaceDetect {
    private STMobileHumanActionNative humanActionNative = new STMobileHumanActionNative();// 相机模式：针对视频图像连续帧检测
    private STMobileHumanActionNative bitmapHumanActionNative = new STMobileHumanActionNative();// bitmap模式：针对单张或多张图片分别进行检测

    /**
     * Set in the constructor before the loader threads start, so both threads see these values
     * when they pass them to createInstanceFromAssetFile.
     */
    private int cameraConfig, bitmapConfig;
    // Guarded by this: whether destroy has run and which instances finished loading.
    private boolean destroyed, cameraCreated, bitmapCreated;
    private FaceDetectCallback callback;

    public interface FaceDetectCallback {
        void onDetected(boolean hasDetected);
    }

    public STFaceDetector(final Context context, FaceDetectCallback callback) {
        // The license check runs before either loader thread is started.
        STLicenseHelper.checkLicense(context);
        // 检测实例的配置位
        cameraConfig = 131184;
        bitmapConfig = 327744;
        this.callback = callback;
        // Loading runs off the calling thread so the constructor returns at once. Afterwards,
        // under the lock, the thread either destroys the instance if destroy already ran or marks
        // it created so destroy can release it later.
        Thread thread = new Thread() {
            @Override
            public void run() {
                humanActionNative.createInstanceFromAssetFile("action_5.0.0.model", cameraConfig, context.getAssets());
                synchronized (STFaceDetector.this) {
                    if (destroyed) {
                        humanActionNative.destroyInstance();
                    } else {
                        cameraCreated = true;
                    }
                }
            }
        };
        thread.start();

        // Loads the bitmap instance in parallel with the camera instance, with the same
        // destroyed-or-created handshake under the lock.
        thread = new Thread() {
            @Override
            public void run() {
                bitmapHumanActionNative.createInstanceFromAssetFile("action_5.0.0.model", bitmapConfig, context.getAssets());
                synchronized (STFaceDetector.this) {
                    if (destroyed) {
                        bitmapHumanActionNative.destroyInstance();
                    } else {
                        bitmapCreated = true;
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Synchronized on the same object as the loader threads' blocks, so the destroyed flag and the
     * created flags change in a single order.
     */
    @Override
    public synchronized void destroy() {
        // Releases both native instances; one still loading is released by its loader thread.
        destroyed = true;
        if (cameraCreated) {
            humanActionNative.destroyInstance();
        }
        if (bitmapCreated) {
            bitmapHumanActionNative.destroyInstance();
        }
    }

    @Override
    public Face[] trackCamera(byte[] nv21, int width, int height, int orient) {
        // Uses the camera instance with fixed detection arguments; the result goes through
        // convertFaces, which also fires the callback.
        STHumanAction humanAction = humanActionNative.humanActionDetect(nv21, 6, 63L, width, height, orient);

        return convertFaces(humanAction);
    }

    @Override
    public Face[] trackVideo(byte[] nv21, int width, int height, int orient) {
        // Video frames go to the camera instance too, so camera and video detection share one
        // native instance.
        return trackCamera(nv21, width, height, orient);
    }

    @Override
    public Face[] trackBitmap(byte[] rgba, int width, int height, int orient) {
        // Uses the separate bitmap instance, with a different detection argument from the camera
        // path.
        STHumanAction humanAction = bitmapHumanActionNative.humanActionDetect(rgba, 6, 1L, width, height, orient);

        return convertFaces(humanAction);
    }

    /**
     * Returns null and reports false when the action or its face array is null; otherwise it
     * builds one Face per entry and reports true. An empty face array therefore yields an empty
     * Face array and still reports true.
     */
    private Face[] convertFaces(STHumanAction humanAction) {
        Face[] faces = null;
        if (humanAction != null) {
            STMobileFaceInfo[] stFaces = humanAction.getFaceInfos();
            if (stFaces != null) {
                faces = new Face[stFaces.length];
                for (int i = 0; i < stFaces.length; i++) {
                    STMobileFaceInfo stFace = stFaces[i];
                    Face face = new Face(106);
                    STMobile106 face106 = stFace.face106;

                    face.mFaceRect = face106.getRect().getRect();
                    face.mRoll = face106.getRoll();
                    face.mPitch = face106.getPitch();
                    face.mYaw = face106.getYaw();
                    STPoint[] stPoints = face106.getPoints_array();
                    // The point array has 106 slots, but only the first stPoints.length are
                    // filled; any slots past that stay null.
                    PointF[] points = new PointF[106];
                    for (int j = 0; j < stPoints.length; j++) {
                        points[j] = new PointF();
                        points[j].x = stPoints[j].getX();
                        points[j].y = stPoints[j].getY();
                    }
                    face.mFacePointArray = points;
                    face.mFaceAction = (int) stFace.getFaceAction();
                    face.mFaceId = face106.getID();
                    face.mEyeDistance = face106.getEye_dist();
                    face.mScore = face106.getScore();

                    faces[i] = face;
                }
                // The callback runs on the thread that called the track method, before the faces
                // are returned.
                if (callback != null) {
                    callback.onDetected(true);
                }
                return faces;
            }
        }
        if (callback != null) {
            callback.onDetected(false);
        }
        return null;
    }

    public void setCallback(FaceDetectCallback callback) {
        this.callback = callback;
    }
}
