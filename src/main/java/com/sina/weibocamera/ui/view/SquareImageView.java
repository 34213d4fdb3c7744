/*
 * Shows an image whose height is forced to its measured width. Plain drawables are wrapped in
 * ScaleTypeDrawable so the wrapper applies the scale type, and an optional icon is drawn at the
 * top-right corner.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlavik.library.image.ext.core.display.Displayer;
import com.sina.weibocamera.common.view.ScaleTypeDrawable;

public class SquareImageView extends ImageView {

    private Drawable icon;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks into LayerDrawable layers so nested ScaleTypeDrawable wrappers get the type; other
     * drawables are left as they are.
     */
    private void applyScaleType(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof ScaleTypeDrawable) {
                ((ScaleTypeDrawable) drawable).setScaleType(this.getScaleType());

            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int N = layerDrawable.getNumberOfLayers();

                for (int i = 0; i < N; ++i) {
                    this.applyScaleType(layerDrawable.getDrawable(i));
                }
            }
        }

    }

    /**
     * Returns the type kept here, not the one given to the base ImageView, which may be FIT_XY.
     */
    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            // The icon keeps its intrinsic size and is drawn after the image, so it sits on top.
            icon.setBounds(getWidth() - icon.getIntrinsicWidth(), 0, getWidth(), icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height takes the measured width, so the view is square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // DisplayDrawable instances are set as they are; anything else is wrapped first.
        if (drawable instanceof Displayer.DisplayDrawable) {
            super.setImageDrawable(drawable);
        } else {
            drawable = ScaleTypeDrawable.fromDrawable(drawable);
            this.applyScaleType(drawable);
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        assert (scaleType != null);

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // For these types, the base view stretches the drawable over its whole area with
            // FIT_XY, and the requested type goes to the wrapper drawables instead. Other types,
            // such as MATRIX, go straight to the base view.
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
            default:
                super.setScaleType(scaleType);
                break;
            }

            // The type is re-applied to the current drawable and the view redraws, since the
            // wrapper holds its own copy of the type.
            this.applyScaleType(this.getDrawable());
            this.invalidate();
        }
    }
}
