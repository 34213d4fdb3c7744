/*
 * Image view that can derive one measured dimension from a width-to-height ratio, draws an
 * optional icon in its bottom-right corner, and keeps its own scale type apart from the
 * platform's. The chosen scale type lives in mScaleType, while the platform ImageView receives
 * FIT_XY for every non-MATRIX type. setImageDrawable and setScaleType both run updateAttrs, so
 * each ScaleTypeDrawable in the drawable tree carries the chosen type, including ones nested in
 * LayerDrawables.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * This is a special kind of ImageView. It can specify the ratio (width / height) for it.
 * If exactly one of width and height is measured exactly, the other one is derived from the ratio.
 * <p>
 * If you set ratio to 0, we will ignore it.
 */
public class AdaptiveImageView extends AppCompatImageView {

    /**
     * Width divided by height; 0 turns off ratio sizing in onMeasure.
     */
    private float ratio = 1.0f;
    private Drawable mIcon;
    private ScaleType mScaleType;

    public AdaptiveImageView(Context context) {
        super(context);
        mScaleType = ScaleType.CENTER_CROP;
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass constructor may already have called the overridden setScaleType from XML
        // attributes, and since mScaleType has no initializer that value survives, so CENTER_CROP
        // is only a fallback.
        if (mScaleType == null) {
            mScaleType = ScaleType.CENTER_CROP;
        }
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mScaleType == null) {
            mScaleType = ScaleType.CENTER_CROP;
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null) {
            // The icon keeps its intrinsic size, with its right and bottom edges on the view's
            // right and bottom edges.
            mIcon.setBounds(getWidth() - mIcon.getIntrinsicWidth(), getHeight() - mIcon.getIntrinsicHeight(), getWidth(), getHeight());
            mIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // The other side is computed only when exactly one side is fixed, using the content size
        // without padding: width 300 with ratio 1.5 gives (int)(300 / 1.5 + 0.5) = 200, then
        // vertical padding is added back and the height is forced EXACTLY.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {
            int targetHeight = (int) (widthSize / this.ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && ratio != 0) {
            int targetWidth = (int) (heightSize * this.ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable returned by ScaleTypeDrawable.fromDrawable, not the argument, is what
        // receives the scale type and is handed to the superclass.
        drawable = ScaleTypeDrawable.fromDrawable(drawable);
        updateAttrs(drawable);
        super.setImageDrawable(drawable);
    }

    private void updateAttrs(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof ScaleTypeDrawable) {
                ((ScaleTypeDrawable) drawable).setScaleType(getScaleType());
            }
            else if (drawable instanceof LayerDrawable) {
                // support nested LayerDrawables
                LayerDrawable ld = (LayerDrawable) drawable;
                for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                    updateAttrs(ld.getDrawable(i));
                }
            }
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;
        // Because mScaleType starts null during construction, the first call always applies; later
        // calls with the same type do nothing.
        if (mScaleType != scaleType) {
            mScaleType = scaleType;

            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;

                case MATRIX:
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateAttrs(getDrawable());
            invalidate();
        }
    }
}
