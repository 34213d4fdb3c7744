/*
 * Places a wrapped drawable inside its own bounds the way an ImageView scale type would. Whenever
 * the bounds or the scale type change, updateMatrix recomputes both the inner drawable's bounds
 * and a matrix, and draw applies that matrix after clipping to the bounds. The wrapper registers
 * itself as the inner drawable's callback and forwards invalidation and scheduling upward, so a
 * changing inner drawable still redraws its host. fromDrawable is the entry point and recurses
 * into layer drawables.
 */
package com.sina.weibocamera.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Wraps a drawable and places it inside its own bounds the way an ImageView scale type would, so
 * a view that stretches its drawable (FIT_XY) still shows the image centered, cropped or fitted.
 */
public class ScaleTypeDrawable extends Drawable implements Drawable.Callback {
    private final Drawable mDrawable;
    /**
     * Stays FIT_XY until setScaleType is called. FIT_XY stretches the inner drawable over the
     * bounds and uses an identity matrix.
     */
    private ScaleType mScaleType = ScaleType.FIT_XY;
    private final Matrix mMatrix = new Matrix();

    private ScaleTypeDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawable.setCallback(this);
    }

    /**
     * Wraps a drawable, or each layer of a LayerDrawable; null and wrapped drawables pass through.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof ScaleTypeDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            // Each layer gets its index as a temporary unique id, so setDrawableByLayerId replaces
            // exactly that layer even if the original ids are missing or shared. The original ids
            // are restored afterwards, and the same LayerDrawable is returned, changed in place.
            int[] ids = new int[layers.getNumberOfLayers()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = layers.getId(i);
                layers.setId(i, i);
            }
            for (int i = 0; i < ids.length; i++) {
                layers.setDrawableByLayerId(i, fromDrawable(layers.getDrawable(i)));
            }
            for (int i = 0; i < ids.length; i++) {
                layers.setId(i, ids[i]);
            }
            return layers;
        }
        return new ScaleTypeDrawable(drawable);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateMatrix();
        invalidateSelf();
    }

    /**
     * A drawable without a positive intrinsic size, such as a color, is stretched as with FIT_XY.
     * Otherwise the inner drawable keeps its intrinsic size and the matrix maps it into the
     * bounds. Example for CENTER_CROP: a 200x100 image in 100x100 bounds scales by max(0.5, 1) = 1
     * and shifts x by round((100 - 200) * 0.5) = -50, cropping 50 px on each side.
     */
    private void updateMatrix() {
        int dw = mDrawable.getIntrinsicWidth();
        int dh = mDrawable.getIntrinsicHeight();
        int vw = getBounds().width();
        int vh = getBounds().height();
        mMatrix.reset();
        if (dw <= 0 || dh <= 0 || mScaleType == ScaleType.FIT_XY) {
            mDrawable.setBounds(0, 0, vw, vh);
            return;
        }
        mDrawable.setBounds(0, 0, dw, dh);
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        switch (mScaleType) {
            case CENTER:
                mMatrix.setTranslate(Math.round((vw - dw) * 0.5f), Math.round((vh - dh) * 0.5f));
                break;
            case CENTER_CROP: {
                float scale = Math.max((float) vw / dw, (float) vh / dh);
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(Math.round((vw - dw * scale) * 0.5f), Math.round((vh - dh * scale) * 0.5f));
                break;
            }
            case CENTER_INSIDE: {
                // Unlike CENTER_CROP, this never enlarges the image. The scale is capped at 1, so
                // a small image stays at its natural size, centered.
                float scale = Math.min(1f, Math.min((float) vw / dw, (float) vh / dh));
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(Math.round((vw - dw * scale) * 0.5f), Math.round((vh - dh * scale) * 0.5f));
                break;
            }
            case FIT_START:
                mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            // FIT_CENTER and MATRIX both end up here, so the whole image is fitted and centered.
            default:
                mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        updateMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
        // The matrix works in coordinates that start at 0, so the canvas is first moved to the
        // bounds' corner. The clip keeps cropped or shifted content inside the bounds.
        int save = canvas.save();
        canvas.clipRect(getBounds());
        canvas.translate(getBounds().left, getBounds().top);
        canvas.concat(mMatrix);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the inner drawable is, because the placed image may not
        // cover all of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
