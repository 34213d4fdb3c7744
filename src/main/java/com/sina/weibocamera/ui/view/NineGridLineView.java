/*
 * Draws a thirds grid over its area: two vertical and two horizontal lines that divide the view
 * into nine cells, placed from the bounds recorded at layout.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.sina.weibocamera.common.util.DensityUtil;


public class NineGridLineView extends View {

    private Paint gridPaint;
    
    private int viewWidth, viewHeight;

    public NineGridLineView(Context context) {
        super(context);
        initPaint();
    }

    public NineGridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    /**
     * One paint serves all four lines, with a 1dp stroke and round caps and joins.
     */
    private void initPaint() {
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#99ffffff"));
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(DensityUtil.dpToPx(1));
    }

    /**
     * Positions use integer division, so a view 1000px wide gets vertical lines at x = 333 and x =
     * 666. Before the first layout both sizes are 0, and every line collapses to the origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        
        canvas.drawLine(viewWidth / 3, 0, viewWidth / 3, viewHeight, gridPaint);
        canvas.drawLine(viewWidth * 2 / 3, 0, viewWidth * 2 / 3, viewHeight, gridPaint);

        canvas.drawLine(0, viewHeight / 3, viewWidth, viewHeight / 3, gridPaint);
        canvas.drawLine(0, viewHeight * 2 / 3, viewWidth, viewHeight * 2 / 3, gridPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are stored here for onDraw to use.
        viewWidth = right - left;
        viewHeight = bottom - top;
    }

}
