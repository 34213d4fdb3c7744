package com.weibo.image.core.face;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One face found in a frame: its box, landmark points (image pixels), head angles and actions.
 */
public class Face {
    public Rect mFaceRect;
    public PointF[] mFacePointArray;
    public float mRoll;
    public float mPitch;
    public float mYaw;
    public int mFaceAction;
    public int mFaceId;
    public float mEyeDistance;
    public float mScore;

    public Face(int pointCount) {
        mFacePointArray = new PointF[pointCount];
    }
}
