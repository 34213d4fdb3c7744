/*
 * Pairs a crop frame (ClipRectView) with the image view under it, both inflated from one layout.
 * Drag releases on the frame reach the image through ClipAreaChangeListener. Ratio changes, resets
 * and new bitmaps push the frame's size and position to the image with setClipArea. Setting
 * visibility to GONE commits the crop through applyClip, which stores the clipped bitmap in
 * BitmapHolder, tells the listener and loads the result back as the new image. saveState and
 * restoreState snapshot both child views along with the ratio index and the rotation.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.bitmap.BitmapHolder;

/**
 * 集合 ClipRectView 和 ClipRectImageView
 */
public class ClipView extends RelativeLayout {
    ClipRectView frameView;
    ClipRectImageView imageView;
    private ImageClipListener imageClipListener;
    private int ratioIndex;
    private float rotateDegrees;
    private float savedRotateDegrees;
    private int savedRatioIndex;

    public ClipView(Context context) {
        super(context);
        initViews(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View mFrame = LayoutInflater.from(context).inflate(R.layout.vw_clip_popup, this);
        frameView = (ClipRectView) mFrame.findViewById(R.id.clip_frame);
        imageView = (ClipRectImageView) mFrame.findViewById(R.id.clip_image);
        frameView.setOnAreaChangeListener(new ClipAreaChangeListener(this));
    }

    public void setRotateDegrees(float rotateDegrees) {
        // Only angles strictly between -71 and 71 are recorded, but the image is rotated by the
        // given angle in every case.
        if (rotateDegrees > -71 && rotateDegrees < 71) {
            this.rotateDegrees = rotateDegrees;
        }
        imageView.rotateClip(rotateDegrees);
    }

    /**
     * 设置裁剪框比例
     *
     * @param ratio 比例值，0 表示自由比例
     */
    public void setRatio(float ratio, int ratioIndex) {
        // The only choices skipped are 0 while already free and the current fixed ratio picked
        // again. Every other choice, fixed back to free included, refits the frame and hands its
        // new size and position to the image; ratioIndex is stored either way.
        if (frameView.isFreeRatio() && ratio != 0F
                || !frameView.isFreeRatio() && ratio != frameView.getRatio()) {
            frameView.setRatio(ratio);
            imageView.setClipArea(frameView.getAreaSize(), frameView.getAreaPosition());
        }
        this.ratioIndex = ratioIndex;
    }


    public void setFrameGrid(boolean showGrid) {
        frameView.setShowGrid(showGrid);
    }


    public boolean hasImage() {
        return imageView.getDrawable() != null;
    }

    public void saveState() {
        frameView.saveState();
        imageView.saveState();
        savedRatioIndex = ratioIndex;
        savedRotateDegrees = rotateDegrees;
    }

    public void restoreState() {
        frameView.restoreState();
        imageView.restoreState();
        ratioIndex = savedRatioIndex;
        rotateDegrees = savedRotateDegrees;
    }

    public void resetClip() {
        // Puts the image back as it first fits the current frame; the next draw clears the pans,
        // zooms, rotation and flips.
        rotateDegrees = 0;
        imageView.setClipArea(frameView.getAreaSize(), frameView.getAreaPosition());
    }

    public void applyClip() {
        // Clips only if the frame moved or resized since the last setImageSize, or the image was
        // transformed. Because the result goes through setImageBitmap, the baseline is reset, so a
        // second applyClip with no edits does nothing.
        if (frameView.hasAreaChanged() || imageView.isTransformed()) {
            Bitmap bitmap =
                    imageView.getClipBitmap();
            BitmapHolder.getInstance().setBitmap(bitmap);
            if (null != imageClipListener) {
                imageClipListener.onImageClipped(imageView.getClipBitmap());
            }
            setImageBitmap(bitmap);
        }
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public float getRotateDegrees() {
        return rotateDegrees;
    }

    public void setImageBitmap(Bitmap currentBitmap) {
        // Null is ignored. The frame is sized to the new bitmap first, so setClipArea receives the
        // frame fitted to it.
        if (null != currentBitmap) {
            ratioIndex = 0;
            rotateDegrees = 0;
            frameView.setImageSize(currentBitmap.getWidth(), currentBitmap.getHeight());
            imageView.setImageBitmap(currentBitmap);
            imageView.setClipArea(frameView.getAreaSize(), frameView.getAreaPosition());
        }
    }

    public void setOnImageClippedListener(ImageClipListener imageClipListener) {
        this.imageClipListener = imageClipListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE commits the clip before hiding; INVISIBLE does not.
        if (visibility == GONE) {
            applyClip();
        }
        super.setVisibility(visibility);
    }
}
