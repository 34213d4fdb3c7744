/*
 * Draws a circular progress ring behind a TextView's own text: a full track circle, then a
 * clockwise arc from the top whose sweep follows a 0 to 100 percentage, and sets the text to that
 * percentage on every draw. Colors and stroke width come from layout attributes; setProgress
 * stores the value and requests a redraw.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;

public class CircleProgressView extends TextView {

    private static final int DEFAULT_STROKE = DensityUtil.dpToPx(4.0F);

    private Paint paint;
    private RectF bounds;
    private RectF arcBounds;
    private float progress;

    private int progressColor;
    private int trackColor;
    private int strokeWidth;

    public CircleProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, both colors and the stroke width keep their zero defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
            // indices within the CircleProgressView styleable array
            progressColor = a.getColor(0, 0x00ffffff);
            trackColor = a.getColor(3, 0x00ffffff);
            strokeWidth = (int) a.getDimension(2, DEFAULT_STROKE);
            a.recycle();
        }

        paint = new Paint();
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        bounds = new RectF();
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.bottom = getMeasuredHeight() - getPaddingBottom();
        bounds.right = getMeasuredWidth() - getPaddingRight();

        // The arc is inset by half the stroke so the stroke stays inside the padding; integer
        // division makes a 5 px stroke inset by 2 px.
        arcBounds.left = bounds.left + strokeWidth / 2;
        arcBounds.top = bounds.top + strokeWidth / 2;
        arcBounds.bottom = bounds.bottom - strokeWidth / 2;
        arcBounds.right = bounds.right - strokeWidth / 2;

        paint.setColor(trackColor);
        // The track circle uses the bounds width for its radius, minus half the stroke, so it
        // lines up with the arc in a square view.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f - strokeWidth / 2, paint);

        if (progress > 0f) {
            paint.setColor(progressColor);
            // Starts at 270 degrees, the top of the circle; progress 25 sweeps 90 degrees.
            canvas.drawArc(arcBounds, 270, 360f * (progress / 100f), false, paint);
            // The label is truncated, so 42.7 shows as 42%.
            setText((int)progress + "%");
        } else {
            setText("0%");
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
