/*
 * An ImageView that can paint a fill color over itself, draw an inset border rectangle and force a
 * square size. init reads the stroke width, the colors and the two switches from attributes once.
 * onDraw adds these extras after the image is drawn, and onMeasure squares the measured size
 * according to style.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;

/**
 * 二次加工 ImageView。已支持特性如下：
 * <ul>
 *     <li>Border，边框，默认关闭，可通过 {@link #setShowBorder(boolean)} 手动打开。</li>
 *     <li>fill color，填充颜色，默认关闭，可通过 {@link #setShowFill(boolean)} 手动打开。</li>
 * </ul>
 */
public class RectImageView extends ImageView {

    private static final int defaultStrokeWidth = DensityUtil.dpToPx(1F);

    private int strokeWidth;
    private int borderColor;
    private int fillColor;
    private boolean showBorder;
    private boolean showFill;
    private int backgroundColor;

    private Paint borderPaint;
    private Paint fillPaint;

    /**
     * 控制边长
     */
    private int style = 0;//0: normal, 1: 以宽为边长的正方形, 2: 以高为边长的正方形

    public RectImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With no attributes, as from the one-argument constructor, strokeWidth stays 0 and every
     * color stays 0, which is transparent, because the fields keep their Java defaults.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            // Indices 0 to 5 must follow the attribute order in R.styleable.RectImageView.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectImageView);
            strokeWidth = (int) typedArray.getDimension(0,
                    defaultStrokeWidth);
            borderColor = typedArray.getColor(1, 0xffffd5d2);
            fillColor = typedArray.getColor(2,
                    Color.TRANSPARENT);
            showBorder = typedArray.getBoolean(3, false);
            showFill = typedArray.getBoolean(4, false);
            backgroundColor = typedArray.getColor(5,
                    Color.TRANSPARENT);
            typedArray.recycle();
        }

        // Both paints take their values here; onDraw sets the colors again each time it draws the
        // border.
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 打开或关闭边框效果
     *
     * @param show true or false
     */
    public void setShowBorder(boolean show) {
        // Redraws only when the value actually changes.
        if (show != showBorder) {
            showBorder = show;
            invalidate();
        }
    }

    public void setShowFill(boolean show) {
        if (show != showFill) {
            showFill = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFill) {
            // Drawn after super.onDraw, so a non-transparent backgroundColor covers the whole
            // view, image included.
            canvas.drawColor(backgroundColor);
        }

        if (showBorder) {
            borderPaint.setColor(borderColor);
            fillPaint.setColor(fillColor);
            RectF rect = new RectF();
            // Insets by half the stroke, using integer division, so a stroke centered on the edge
            // stays inside the view: strokeWidth 3 gives an inset of 1 and a right edge at width -
            // 1.
            rect.left = strokeWidth / 2;
            rect.top = strokeWidth / 2;
            rect.right = getMeasuredWidth() - strokeWidth / 2;
            rect.bottom = getMeasuredHeight() - strokeWidth / 2;
            // fillColor is painted inside the rectangle only when the border is on, and the
            // outline is drawn over it.
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the size after the normal measure: style 1 uses the measured width for both
        // sides, style 2 the measured height, and any other value keeps the measured size.
        switch (style) {
            case 2: {//以高为边长, 正方形
                setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
            }
            break;
            case 1: {//以宽为边长, 正方形
                setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
            }
            break;
            case 0:
            default: {
                //normal
            }
        }
    }

    /**
     * Takes effect at the next measure pass, because this setter neither requests a layout nor
     * redraws.
     */
    public void setStyle(int style) {
        this.style = style;
    }
}
