package com.sina.weibocamera.camerakit.ui.view.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wave of a track under its scroll view: one bar a quarter second, as wide as the track is
 * long, so the scroll position tells where in the track the music starts.
 */
public class MusicWaveView extends View {
    private static final int BARS_PER_SECOND = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;
    private int mDuration;

    public MusicWaveView(Context context) {
        this(context, null);
    }

    public MusicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarWidth = 6 * getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFFFF8200);
    }

    /** The track's length in milliseconds; the view widens to match. */
    public void setDuration(int durationMs) {
        mDuration = Math.max(durationMs, 0);
        requestLayout();
        invalidate();
    }

    private int barCount() {
        return Math.max(1, mDuration * BARS_PER_SECOND / 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(barCount() * mBarWidth * 2);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        for (int i = 0; i < barCount(); i++) {
            // A steady pattern of heights stands for the loudness, which is not decoded here.
            float half = middle * (0.3f + 0.7f * Math.abs((float) Math.sin(i * 0.7)));
            float x = i * mBarWidth * 2 + mBarWidth / 2;
            canvas.drawRect(x, middle - half, x + mBarWidth, middle + half, mPaint);
        }
    }
}
