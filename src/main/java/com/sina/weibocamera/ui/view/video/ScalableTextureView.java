/*
 * Fits decoded video into a TextureView by scaling and rotating the drawn content through a
 * transform matrix, without resizing the view. A subclass stores the frame size in videoWidth and
 * videoHeight. calculateScale turns frame size, view size and ScaleType into per-axis scales and a
 * pivot, and applyTransform builds the matrix from them. A recalculation runs on size changes and
 * on explicit calls. setScaleType and the pivot setters only store values for the next run.
 */
package com.sina.weibocamera.ui.view.video;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 可缩放的 TextureView
 */
public class ScalableTextureView extends TextureView {

    public enum ScaleType {
        /**
         * 从中间开始同时向四周等比例放大，直到填满控件（超出部分剪切）
         */
        CENTER_CROP,
        /**
         * 以控件左上角为缩放中心
         */
        TOP,
        /**
         * 以控件右下角为缩放中心
         */
        BOTTOM,
        /**
         * 与 CENTER 相同的缩放，以设置的 pivot 为缩放中心
         */
        FILL,
        /**
         * 保持视频宽高比，居中显示
         */
        CENTER
    }

    /**
     * Frame size in pixels, written by subclasses (VideoPlayer fills it from the decoder's size
     * callback); calculateScale does nothing while either value is 0 or less.
     */
    protected int videoWidth;
    protected int videoHeight;

    /**
     * Only FILL reads the stored pivot; every other scale type overwrites it with its own fixed
     * point on each calculateScale.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;

    /**
     * Scales are relative to the view, because TextureView first stretches the content to fill it.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation = 0.0f;

    private final Matrix matrix = new Matrix();
    private ScaleType scaleType = ScaleType.CENTER;

    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new measured size changes every ratio below, so the transform is recomputed here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateScale();
    }

    /**
     * Only stored; it takes effect on the next calculateScale.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Computes scaleX, scaleY and the pivot for the current scale type and applies the transform.
     */
    public void calculateScale() {

        // Without a known frame size there is nothing to fit, and the ratios below would divide by
        // zero.
        if (videoWidth <= 0 || videoHeight <= 0) return;

        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        float videoWidth = this.videoWidth;
        float videoHeight = this.videoHeight;

        float maxScaleX;
        float maxScaleY;

        switch (scaleType) {
            case FILL:
            case CENTER: {
                // The view's orientation picks the axis to shrink back to the video ratio.
                // Example: a 1080x1920 portrait view with 1280x720 video gives scaleY =
                // 1080*720/(1280*1920) ≈ 0.316, a 1080x607 frame in the middle.
                if (viewWidth > viewHeight) {
                    maxScaleX = videoWidth * viewHeight / (viewWidth * videoHeight);
                    maxScaleY = 1f;
                } else {
                    maxScaleX = 1f;
                    maxScaleY = viewWidth * videoHeight / (videoWidth * viewHeight);
                }
                this.scaleX = maxScaleX;
                this.scaleY = maxScaleY;
                break;
            }
            case TOP:
            case BOTTOM: {

                float localScaleX;
                float localScaleY;

                // These are per-axis frame-to-view ratios. When the frame is smaller on both axes,
                // the width ratio goes into localScaleY and the height ratio into localScaleX.
                // Example: a 1080x1920 view with 720x1280 video gives 1.5 and 1.5.
                if (videoWidth > viewWidth && videoHeight > viewHeight) {
                    localScaleX = videoWidth / viewWidth;
                    localScaleY = videoHeight / viewHeight;
                } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                    localScaleY = viewWidth / videoWidth;
                    localScaleX = viewHeight / videoHeight;
                } else if (viewWidth >= videoWidth) {
                    localScaleX = 1f;
                    localScaleY = viewWidth / videoWidth / (viewHeight / videoHeight);
                } else if (viewHeight >= videoHeight) {
                    localScaleX = viewHeight / videoHeight / (viewWidth / videoWidth);
                    localScaleY = 1f;
                } else {
                    localScaleX = 1f;
                    localScaleY = 1f;
                }

                float commonScale;

                // commonScale reduces to 1/localScaleX for portrait frames and to 1/localScaleY
                // otherwise, so that axis ends at 1. In the 1.5/1.5 example both scales end at 1.
                if (videoHeight > videoWidth) {
                    commonScale = viewWidth / (viewWidth * localScaleX);
                } else {
                    commonScale = viewHeight / (viewHeight * localScaleY);
                }

                this.scaleX = localScaleX * commonScale;
                this.scaleY = localScaleY * commonScale;

                break;
            }
            case CENTER_CROP: {
                //四周等比例放大，直到填满view
                float localScaleX;
                float localScaleY;

                // Example: a 1080x1920 view with 1280x720 video takes the viewHeight >=
                // videoHeight branch: localScaleX = (1920/720)/(1080/1280) ≈ 3.16 and localScaleY
                // = 1. The 3413x1920 frame fills the height and is cropped at the sides.
                if (videoWidth > viewWidth && videoHeight > viewHeight) {
                    localScaleX = videoWidth / viewWidth;
                    localScaleY = videoHeight / viewHeight;
                } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                    localScaleY = viewWidth / videoWidth;
                    localScaleX = viewHeight / videoHeight;
                } else if (viewWidth >= videoWidth) {
                    localScaleY = viewWidth / videoWidth / (viewHeight / videoHeight);
                    localScaleX = 1f;
                } else if (viewHeight >= videoHeight) {
                    localScaleX = viewHeight / videoHeight / (viewWidth / videoWidth);
                    localScaleY = 1f;
                } else {
                    localScaleY = 1f;
                    localScaleX = 1f;
                }

                float commonScale;

                if (videoHeight > videoWidth) {
                    commonScale = viewWidth / (viewWidth * localScaleX);
                } else {
                    commonScale = viewHeight / (viewHeight * localScaleY);
                }

                this.scaleX = localScaleX * commonScale;
                this.scaleY = localScaleY * commonScale;

                // Lifts the smaller axis to 1 and keeps the ratio between the axes, so no empty
                // bands remain. For example, scaleX 0.5 and scaleY 1 become 1 and 2.
                if (this.scaleX < 1) {
                    this.scaleY = this.scaleY / this.scaleX;
                    this.scaleX = 1;
                } else if (this.scaleY < 1) {
                    this.scaleX = this.scaleX / this.scaleY;
                    this.scaleY = 1;
                }

                break;
            }
            default:
                break;
        }

        float pivotX = 0, pivotY = 0;

        // TOP pins the top-left corner, BOTTOM the bottom-right corner, and CENTER and CENTER_CROP
        // the middle.
        switch (scaleType) {
            case FILL:
                pivotX = this.pivotX;
                pivotY = this.pivotY;
                break;
            case CENTER:
                pivotX = viewWidth / 2f;
                pivotY = viewHeight / 2f;
                break;
            case BOTTOM:
                pivotX = viewWidth;
                pivotY = viewHeight;
                break;
            case TOP:
                pivotX = 0;
                pivotY = 0;
                break;
            case CENTER_CROP:
                pivotX = viewWidth / 2f;
                pivotY = viewHeight / 2f;
                break;
            default:
                return;
        }

        // Kept so that later setRotation calls rotate about the same point.
        this.pivotX = pivotX;
        this.pivotY = pivotY;

        applyTransform();
    }

    /**
     * Rotation is post-applied, so it turns the content after it has been scaled about the same
     * pivot.
     */
    private void applyTransform() {
        matrix.reset();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postRotate(rotation, pivotX, pivotY);
        setTransform(matrix);
    }

    /**
     * Rotates only the drawn content through the texture matrix and leaves the View's own rotation
     * alone; it applies at once with the current scale.
     */
    @Override
    public void setRotation(float degrees) {
        this.rotation = degrees;
        applyTransform();
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Not passed to View; it is used on the next calculateScale, and only under FILL.
     */
    @Override
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    @Override
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }
}
