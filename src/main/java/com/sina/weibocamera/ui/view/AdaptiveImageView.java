/*
 * Image view that can size itself from a width-to-height ratio and draws an optional icon in its
 * top-right corner. It keeps its own scale type. For the fitting and centering types it sets the
 * underlying ImageView to FIT_XY and passes the kept type to any ScaleTypeDrawable, including
 * those nested in LayerDrawable layers, so that drawable does the scaling. setImageDrawable and
 * setScaleType both push the current type to the drawable.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sina.weibocamera.common.view.ScaleTypeDrawable;

public class AdaptiveImageView extends ImageView {
    /**
     * 宽高比例
     */
    private float ratio = 1;
    private Drawable icon;
    /**
     * Has no initializer, so a value stored by the overridden setScaleType while the ImageView
     * constructor runs is kept; the constructors fall back to CENTER_CROP only when it is still
     * null.
     */
    private ScaleType scaleType;

    public AdaptiveImageView(Context context) {
        super(context);
        if (scaleType == null) {
            scaleType = ScaleType.CENTER_CROP;
        }
    }

    public AdaptiveImageView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        if (scaleType == null) {
            scaleType = ScaleType.CENTER_CROP;
        }
    }

    public AdaptiveImageView(
            Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        if (scaleType == null) {
            scaleType = ScaleType.CENTER_CROP;
        }
    }

    /**
     * Only ScaleTypeDrawable instances, whether direct or nested at any depth inside
     * LayerDrawables, receive the type; other drawables are left unchanged.
     */
    private void applyScaleTypeToDrawable(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof ScaleTypeDrawable) {
                final ScaleTypeDrawable mRounded = (ScaleTypeDrawable) drawable;
                mRounded.setScaleType(getScaleType());
            } else if (drawable instanceof LayerDrawable) {
                // loop through layers to and set drawable/scaletype pair
                LayerDrawable ld = (LayerDrawable) drawable;
                for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                    applyScaleTypeToDrawable(ld.getDrawable(i));
                }
            }
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Returns the requested type, which can differ from the FIT_XY that ImageView itself is
        // using.
        return scaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            // The icon is drawn at its intrinsic size against the right edge and the top; a new
            // icon from setIcon appears on the next redraw.
            icon.setBounds(getWidth() - icon.getIntrinsicWidth(), 0, getWidth(), icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int width = 0, height = 0;
        // When only one dimension is EXACTLY, the other is derived from ratio = width / height;
        // for example, 300px wide at 1.5 gives (int)(200 + 0.5) = 200px high. Padding is
        // subtracted before the ratio applies. If both or neither are exact, or ratio is 0, the
        // specs pass through unchanged.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {
            width = widthSize;
            height = (int) (width / ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && ratio != 0) {
            height = heightSize;
            // Example: 200px high at a ratio of 0.75 gives (int)(150 + 0.5) = 150px wide.
            width = (int) (height * ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The result of ScaleTypeDrawable.fromDrawable, not the argument, receives the scale type
        // and is displayed.
        drawable = ScaleTypeDrawable.fromDrawable(drawable);
        applyScaleTypeToDrawable(drawable);
        super.setImageDrawable(drawable);
    }

    /**
     * 设置ImageView更改间比例
     *
     * @param ratio
     */
    public void setRatio(float ratio) {
        // Takes effect on the next measure pass.
        this.ratio = ratio;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        assert scaleType != null;

        // Setting the same type again does nothing.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    // These types are carried out by the ScaleTypeDrawable, so the view stretches
                    // the drawable to its bounds; other types, such as MATRIX, go straight to
                    // ImageView.
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            applyScaleTypeToDrawable(getDrawable());
            invalidate();
        }
    }
}
