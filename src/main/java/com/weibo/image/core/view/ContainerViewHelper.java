package com.weibo.image.core.view;

import android.content.Context;

/**
 * Works out the preview size of a container view from the image's aspect ratio, the rotation in
 * quarter turns and the space the parent gives.
 */
public abstract class ContainerViewHelper {

    public enum ScaleType {
        /**
         * The whole image shows inside the available space.
         */
        FIT_CENTER,
        /**
         * The image fills the available space; its overflow is cut off.
         */
        CENTER_CROP
    }

    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private float mAspectRatio;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mRotation90Degrees;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public abstract void requestLayout();

    public abstract Context getContext();

    public void setScaleType(ScaleType scaleType) {
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            requestLayout();
        }
    }

    public boolean setAspectRatio(float aspectRatio, int width, int height) {
        if (aspectRatio <= 0) {
            return false;
        }
        boolean changed = mAspectRatio != aspectRatio || mMaxWidth != width || mMaxHeight != height;
        mAspectRatio = aspectRatio;
        mMaxWidth = width;
        mMaxHeight = height;
        if (changed) {
            requestLayout();
        }
        return changed;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Turns a quarter turn clockwise.
     */
    public void rotate() {
        rotate(1);
    }

    public void rotate(int rotation) {
        setRotate90Degrees(mRotation90Degrees + rotation);
    }

    public boolean setRotate90Degrees(int rotation90Degrees) {
        int rotation = ((rotation90Degrees % 4) + 4) % 4;
        if (rotation == mRotation90Degrees) {
            return false;
        }
        mRotation90Degrees = rotation;
        requestLayout();
        return true;
    }

    public int getRotation90Degrees() {
        return mRotation90Degrees;
    }

    public void resetRotate() {
        setRotate90Degrees(0);
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * @return true if the preview size changed
     */
    public boolean calculatePreviewSize(int availableWidth, int availableHeight) {
        int width = mMaxWidth > 0 ? Math.min(availableWidth, mMaxWidth) : availableWidth;
        int height = mMaxHeight > 0 ? Math.min(availableHeight, mMaxHeight) : availableHeight;
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // A quarter turn shows the image on its side.
            float ratio = mRotation90Degrees % 2 == 1 ? 1f / mAspectRatio : mAspectRatio;
            boolean wider = width * 1f / height > ratio;
            if (wider == (mScaleType == ScaleType.FIT_CENTER)) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        boolean changed = width != mPreviewWidth || height != mPreviewHeight;
        mPreviewWidth = width;
        mPreviewHeight = height;
        return changed;
    }
}
