/*
 * Displays a bitmap fitted and centred inside the padding (mImageRect) and keeps a crop frame
 * (mCropRect) in the same view coordinates. In crop mode a touch either drags the frame or resizes
 * it from a corner, clamped to the image. mChanged records whether the frame differs from the
 * whole image. clip() converts the frame from view coordinates to source pixels by the
 * source-to-shown scale, so a larger source is cut at its own resolution. Each layout reruns
 * setRatio, which rebuilds the frame.
 */
package com.sina.weibocamera.camerakit.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.common.util.DensityUtil;

/**
 * Shows the picture fitted inside its padding with a crop frame over it. One finger moves the
 * frame, or resizes it from the corner it starts near. clip() cuts the frame's area out of the
 * source bitmap (the second image given, or the shown one) and hands it to the listener.
 */
public class CropView extends View {

    public interface CropCallback {
        void onCropped(Bitmap newBitmap);
    }

    /**
     * mShown is drawn; mSource is what clip() cuts, and it defaults to mShown.
     */
    private Bitmap mShown;
    private Bitmap mSource;
    private final RectF mImageRect = new RectF();
    private final RectF mCropRect = new RectF();
    /**
     * Width/height ratio of the frame, or 0 for free; kept across layouts so a resized view refits
     * the same ratio.
     */
    private float mRatio;
    private boolean mCropMode;
    private boolean mChanged;
    private CropCallback mCallback;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * Corner index from nearCorner at the down, or -1 when the frame is moved whole.
     */
    private int mDragCorner = -1;
    private float mLastX;
    private float mLastY;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(DensityUtil.dpToPx(2));
        mShadePaint.setColor(0x99000000);
    }

    /**
     * @param shown  what the view shows
     * @param source what clip() cuts from; null cuts from the shown image
     */
    public void setImages(Bitmap shown, Bitmap source) {
        mShown = shown;
        // A new image resets the ratio and the change flag before layout rebuilds both rects.
        mSource = source != null ? source : shown;
        mRatio = 0;
        mChanged = false;
        layoutImage();
        invalidate();
    }

    public void setOnImageClippedListener(CropCallback callback) {
        mCallback = callback;
    }

    public void setCropMode(boolean cropMode) {
        mCropMode = cropMode;
        invalidate();
    }

    /**
     * Fixes the frame's width/height ratio; 0 frees it. The frame is the largest of that ratio
     * centred in the picture.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        mCropRect.set(mImageRect);
        if (ratio > 0 && !mImageRect.isEmpty()) {
            float w = mImageRect.width();
            // Tries the full image width first and, when that is too tall, the full height
            // instead. For example, a 400x300 image rect at ratio 1 gives h 400, too tall, so the
            // frame is 300x300 centred.
            float h = w / ratio;
            if (h > mImageRect.height()) {
                h = mImageRect.height();
                w = h * ratio;
            }
            mCropRect.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                    mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
        }
        // A frame equal to the image rect means there is nothing to cut.
        mChanged = !mCropRect.equals(mImageRect);
        invalidate();
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * Cuts the frame's area out of the source and reports it. Returns the new bitmap, or null
     * without an image.
     */
    public Bitmap clip() {
        if (mSource == null || mImageRect.isEmpty()) {
            return null;
        }
        // Source pixels per view pixel on each axis. For example, a 2000 px source shown 500 px
        // wide gives 4, so a frame 50 px inside the image's left edge starts at source x 200.
        float scaleX = mSource.getWidth() / mImageRect.width();
        float scaleY = mSource.getHeight() / mImageRect.height();
        int left = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scaleX));
        int top = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scaleY));
        // Size is capped so rounding never runs past the source edge; an empty result returns null
        // without reporting.
        int width = Math.min(mSource.getWidth() - left, Math.round(mCropRect.width() * scaleX));
        int height = Math.min(mSource.getHeight() - top, Math.round(mCropRect.height() * scaleY));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(mSource, left, top, width, height);
        // Cleared so isChanged() stays false until the frame moves again.
        mChanged = false;
        if (mCallback != null) {
            mCallback.onCropped(cropped);
        }
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size decides the image rect, so a resize refits the image and rebuilds the
        // frame.
        layoutImage();
    }

    private void layoutImage() {
        mImageRect.setEmpty();
        int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mShown != null && availableW > 0 && availableH > 0) {
            // The smaller axis ratio keeps the whole image visible, and the leftover space is
            // split evenly to centre it.
            float scale = Math.min(availableW / (float) mShown.getWidth(), availableH / (float) mShown.getHeight());
            float w = mShown.getWidth() * scale;
            float h = mShown.getHeight() * scale;
            float left = getPaddingLeft() + (availableW - w) / 2;
            float top = getPaddingTop() + (availableH - h) / 2;
            mImageRect.set(left, top, left + w, top + h);
        }
        // Reapplying the ratio rebuilds the frame for the new image rect and drops any manual
        // frame edits.
        setRatio(mRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShown == null || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mShown, null, mImageRect, null);
        if (mCropMode) {
            // Shades the image around the frame with four rects: full-width bands above and below,
            // then side pieces between them, so no area is shaded twice.
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside crop mode, or with no image laid out, touches go to views beneath.
        if (!mCropMode || mImageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragCorner = nearCorner(x, y);
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (mDragCorner < 0) {
                    // Clamps the shift so every frame edge stays within the image; for example, a
                    // frame 10 px from the right edge moved 30 px right moves only 10.
                    dx = Math.max(mImageRect.left - mCropRect.left, Math.min(dx, mImageRect.right - mCropRect.right));
                    dy = Math.max(mImageRect.top - mCropRect.top, Math.min(dy, mImageRect.bottom - mCropRect.bottom));
                    mCropRect.offset(dx, dy);
                } else {
                    resizeFrom(mDragCorner, dx, dy);
                }
                mChanged = !mCropRect.equals(mImageRect);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            default:
                // Any other action, such as up, ends the corner drag.
                mDragCorner = -1;
                return true;
        }
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none.
     */
    private int nearCorner(float x, float y) {
        float touch = DensityUtil.dpToPx(24);
        float[][] corners = {{mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
                {mCropRect.right, mCropRect.bottom}, {mCropRect.left, mCropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are checked from 0 to 3, so on a small frame whose touch squares overlap,
            // the lower index wins.
            if (Math.abs(x - corners[i][0]) < touch && Math.abs(y - corners[i][1]) < touch) {
                return i;
            }
        }
        return -1;
    }

    private void resizeFrom(int corner, float dx, float dy) {
        // Frame edges stay at least 40 dp apart and inside the image.
        float min = DensityUtil.dpToPx(40);
        RectF r = new RectF(mCropRect);
        // Corners 0 and 3 move the left edge and 1 and 2 the right; 0 and 1 move the top and 2 and
        // 3 the bottom.
        if (corner == 0 || corner == 3) {
            r.left = Math.max(mImageRect.left, Math.min(r.left + dx, r.right - min));
        } else {
            r.right = Math.min(mImageRect.right, Math.max(r.right + dx, r.left + min));
        }
        if (corner == 0 || corner == 1) {
            r.top = Math.max(mImageRect.top, Math.min(r.top + dy, r.bottom - min));
        } else {
            r.bottom = Math.min(mImageRect.bottom, Math.max(r.bottom + dy, r.top + min));
        }
        if (mRatio > 0) {
            // With a fixed ratio the width wins and the height is rebuilt from it at the dragged
            // corner's side; for example, width 300 at ratio 3/4 gives height 400. If that height
            // leaves the image, the whole step is dropped and the frame stays as it was.
            float h = r.width() / mRatio;
            if (corner == 0 || corner == 1) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
            if (r.top < mImageRect.top || r.bottom > mImageRect.bottom) {
                return;
            }
        }
        mCropRect.set(r);
    }
}
