/*
 * Shows a fixed row of colour cells and picks one by touch. The selection is an index into COLORS.
 * Drawing splits the width evenly among the cells and outlines the selected one, and a touch maps
 * x to a cell the same way, reporting only when the index changes.
 */
package com.sina.weibocamera.camerakit.ui.view.colorpick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of text colours; touching or sliding over it picks the colour under the finger, which
 * is outlined.
 */
public class ColorSeekView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xffff3b30, 0xffff9500, 0xffffcc00,
            0xff4cd964, 0xff5ac8fa, 0xff007aff, 0xff5856d6, 0xffff2d55};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into COLORS; it is 0 until changed, so the first cell starts selected.
     */
    private int mIndex;
    private OnColorChangedListener mListener;

    public ColorSeekView(Context context) {
        super(context);
        init();
    }

    public ColorSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(4);
        mSelectedPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return COLORS[mIndex];
    }

    /**
     * Selects the colour if the strip holds it; any other colour leaves the selection.
     */
    public void setColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            // The loop runs to the end, so a colour listed twice would select its last cell.
            if (COLORS[i] == color) {
                mIndex = i;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), mPaint);
        }
        canvas.drawRect(mIndex * cell + 2, 2, (mIndex + 1) * cell - 2, getHeight() - 2, mSelectedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        // x divided by the cell width, clamped so touches past either end pick the end cells; for
        // example, width 500 gives 50 px cells, and x 130 picks cell 2.
        int index = (int) (event.getX() / (getWidth() / (float) COLORS.length));
        index = Math.max(0, Math.min(COLORS.length - 1, index));
        if (index != mIndex) {
            mIndex = index;
            invalidate();
            if (mListener != null) {
                // Only touches notify; setColor does not call the listener.
                mListener.onColorChanged(getColor());
            }
        }
        return true;
    }
}
