/*
 * Measures like an ImageView, then forces the height to equal the measured width. After drawing
 * the image, it paints an optional icon at its intrinsic size in the top-right corner.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as tall as it is wide, with an optional icon in its top-right corner.
 */
public class SquareImageView extends ImageView {
    private Drawable mIcon;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width always wins over height constraints. A view measured 300 wide and 500 tall
        // ends up 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null) {
            // The icon's bounds are set again on every draw, so it follows size changes. An icon
            // wider than the view starts at a negative left edge.
            mIcon.setBounds(getWidth() - mIcon.getIntrinsicWidth(), 0, getWidth(), mIcon.getIntrinsicHeight());
            mIcon.draw(canvas);
        }
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        invalidate();
    }

    public void setIcon(int resId) {
        setIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * A color or drawable resource as the background.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }
}
