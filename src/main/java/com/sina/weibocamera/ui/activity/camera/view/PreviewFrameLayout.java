/*
 * Sizes itself to a fixed aspect ratio for a camera preview. With a target size it fits inside the
 * target; without one it takes the parent's width and derives the height. Each setter requests a
 * relayout, and onMeasure forces the computed size on the children with exact specs.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 照片比例调整的layout
 */
@SuppressLint("NewApi")
public class PreviewFrameLayout extends RelativeLayout {

    /** Target size of the preview; 0 means derive from the measured width. */
    private int targetWidth;
    private int targetHeight;

    private float aspectRatio = 1.0f;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateAspectRatio(float aspectRatio, int targetWidth, int targetHeight) {
        if (aspectRatio <= 0.0) {
            throw new IllegalArgumentException();
        }

        // When the ratio equals the current one, the passed target size is not stored; only
        // setTargetSize or a different ratio changes it.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
        }

        requestLayout();
    }

    public void setTargetSize(int targetWidth, int targetHeight){
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        requestLayout();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);
        // Both target sides must be nonzero, or the width comes from the spec. Example: target
        // 1920x1080 at ratio 1.0 has 1920 > 1080, so the width becomes 1080. With no target, ratio
        // 0.75 and a spec width of 720 give a height of 960.
        if (targetWidth != 0 && targetHeight != 0){
            previewWidth = targetWidth;
            previewHeight = targetHeight;
            if (previewWidth > previewHeight * aspectRatio) {
                previewWidth = (int) ((previewHeight * aspectRatio) + 0.5);
            } else {
                previewHeight = (int) ((previewWidth / aspectRatio) + 0.5);
            }
        } else {
            previewHeight = (int)((previewWidth / aspectRatio) + 0.5);
        }
        // Odd sizes are rounded up to even, so 1081 becomes 1082.
        if (previewWidth % 2 != 0){
            previewWidth++;
        }
        if (previewHeight % 2 != 0){
            previewHeight++;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        updateAspectRatio(aspectRatio, 0, 0);
    }
}
