/*
 * Draws the image clipped to a path that is rebuilt on every draw from the view's full size. The
 * path is either an oval or a rounded rectangle with four separate corner radii, and the same path
 * is then stroked as an optional border. The setters only store the value and call invalidate, so
 * a change shows on the next draw.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view clipped to rounded corners or to an oval, with an optional border.
 */
public class RoundedImageView extends ImageView {
    /**
     * Holds an (x, y) radius pair for each corner, clockwise from top-left, which is the layout
     * Path.addRoundRect expects. All zeros gives square corners.
     */
    private final float[] mRadii = new float[8];
    private boolean mOval;
    private float mBorderWidth;
    private ColorStateList mBorderColor = ColorStateList.valueOf(0xFF000000);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    public boolean isOval() {
        return mOval;
    }

    /**
     * Each corner gets the same x and y radius, so every corner is a circular arc rather than an
     * elliptical one.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mRadii[0] = mRadii[1] = topLeft;
        mRadii[2] = mRadii[3] = topRight;
        mRadii[4] = mRadii[5] = bottomRight;
        mRadii[6] = mRadii[7] = bottomLeft;
        invalidate();
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderColor(ColorStateList color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        if (mOval) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        }
        // The clip is saved and restored around the image only, so the border stroke drawn
        // afterwards is not limited by it.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // The border color follows the view's drawable state, such as pressed. When no state
            // matches, it falls back to the list's default color.
            mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(), mBorderColor.getDefaultColor()));
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
