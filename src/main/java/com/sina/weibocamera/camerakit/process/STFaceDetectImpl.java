/*
 * Implements the image core's face detection with the SenseTime mobile SDK: a multi-face tracker
 * serves camera frames and a detector serves still bitmaps. Both are built on a background thread
 * started by the constructor and published through volatile fields, so until each is ready its
 * track method returns null. Each SDK result is copied into Face objects with the face rect and
 * point array, and camera frames add head angles, action flags and tracker IDs. An optional
 * listener learns whether each tracked camera frame had a face.
 */
package com.sina.weibocamera.camerakit.process;

import android.content.Context;

import com.sensetime.stmobileapi.AuthCallback;
import com.sensetime.stmobileapi.STMobile106;
import com.sensetime.stmobileapi.STMobileFaceAction;
import com.sensetime.stmobileapi.STMobileFaceDetection;
import com.sensetime.stmobileapi.STMobileMultiTrack106;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.face.IFaceDetect;

public class STFaceDetectImpl implements IFaceDetect {
    /**
     * Written by the setup thread and read by tracking calls; volatile so a reader sees the built
     * object once it is assigned.
     */
    private volatile STMobileMultiTrack106 mMultiTrack106;
    private volatile STMobileFaceDetection mFaceDetection;

    private ITrackFaceListener mTrackFaceListener;

    public void setTrackFaceListener(ITrackFaceListener listener) {
        this.mTrackFaceListener = listener;
    }

    /**
     * Returns at once; until the background thread assigns the tracker and detector, both track
     * methods return null.
     */
    public STFaceDetectImpl(final Context context, ITrackFaceListener listener) {

        this.mTrackFaceListener = listener;

        // the detectors are created off the calling thread
        new Thread() {
            @Override
            public void run() {
                AuthCallback callback = new AuthCallback() {
                    @Override
                    public void onAuthResult(boolean isAuthed, String message) {

                    }
                };
                // The tracker is assigned before the detector is built, so trackCamera can start
                // working before trackBitmap does. Both get the application context rather than
                // the context passed in.
                STMobileMultiTrack106 multiTrack106 = new STMobileMultiTrack106(context.getApplicationContext(), 0x00000030, callback);
                // At most four faces are tracked per frame.
                multiTrack106.setMaxDetectableFaces(4);
                mMultiTrack106 = multiTrack106;

                int config = STMobileFaceDetection.ST_MOBILE_DETECT_DEFAULT_CONFIG;
                mFaceDetection = new STMobileFaceDetection(context.getApplicationContext(), config, callback);
            }
        }.start();
    }

    /**
     * Returns null until the detector exists or when no face is found, never an empty array. Each
     * face's ID is its index in this result, so IDs only mark positions within one call.
     */
    @Override
    public Face[] trackBitmap(byte[] bitmapData, int orientation, int width, int height) {
        if (mFaceDetection == null) {
            return null;
        }

        STMobile106[] faces = mFaceDetection.detect(bitmapData, 6, width, height, width * 4, orientation);
        if (null == faces || faces.length < 1) {
            return null;
        }

        Face[] detectFaces = new Face[faces.length];
        for (int i = 0; i < faces.length; i++) {
            STMobile106 mobile106 = faces[i];
            Face face = new Face(106);
            face.mFaceRect = mobile106.getFaceRect();
            face.mFacePointArray = mobile106.getPointsArray();
            face.mFaceId = i;
            detectFaces[i] = face;
        }
        return detectFaces;
    }

    /**
     * Returns null without a listener call while the tracker is not built; otherwise the listener
     * gets false for an empty result and true once faces are copied.
     */
    @Override
    public Face[] trackCamera(byte[] bitmapData, int orientation, int width, int height) {
        if (mMultiTrack106 == null) {
            return null;
        }
        STMobileFaceAction[] faceActions = mMultiTrack106.trackFaceAction(bitmapData, 6, width, height, width * 4, orientation);
        if (null == faceActions || faceActions.length < 1) {
            if (null != mTrackFaceListener)
                mTrackFaceListener.trackFaceSuccess(false);
            return null;
        }

        Face[] detectFaces = new Face[faceActions.length];
        for (int i = 0; i < faceActions.length; i++) {
            STMobile106 mobile106 = faceActions[i].getFace();
            Face face = new Face(106);
            face.mFaceRect = mobile106.getFaceRect();
            face.roll = faceActions[i].face.roll;
            face.pitch = faceActions[i].face.pitch;
            face.yaw = faceActions[i].face.yaw;
            face.mFacePointArray = mobile106.getPointsArray();
            face.mFaceAction = faceActions[i].face_action;
            // Unlike trackBitmap, the ID comes from the tracker's result rather than the loop
            // index.
            face.mFaceId = mobile106.ID;
            detectFaces[i] = face;
        }
        if (null != mTrackFaceListener)
            mTrackFaceListener.trackFaceSuccess(true);
        return detectFaces;
    }

    /**
     * Called once per trackCamera call that reached the tracker, with whether any face was found.
     */
    public interface ITrackFaceListener {
        public void trackFaceSuccess(boolean success);
    }
}
