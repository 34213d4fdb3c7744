/*
 * Draws a row of equal segments, one per story, with finished segments and part of the current one
 * filled over a grey background. Each segment is stored as four floats (start x, y, end x, y) and
 * drawn with canvas.drawLines. The stroke is as thick as the view, so each line renders as a bar.
 * The setters compute geometry only once the view has a size, and setNum leaves the background to
 * onLayout when it has none yet.
 */
package com.sina.weibocamera.ui.view.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StoryProgress extends View {

    // 相关参数
    private int count = 1;
    private int current = 0;
    private int progress = 0;
    /**
     * Gap in pixels between neighbouring segments.
     */
    private float gap = 8;
    private int bgColor = 0x88888888;
    private int progressColor = 0xFFFFFFFF;

    // internal
    private float[] bgLines;
    private float[] progressLines;
    private Paint paint;

    public StoryProgress(Context context) {
        super(context);
        initPaint();
    }

    public StoryProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public StoryProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setNum(int count) {
        this.count = count;
        this.current = 0;
        this.progress = 0;
        this.progressLines = null;
        this.bgLines = null;
        if (getWidth() > 0 && getHeight() > 0) {
            // Without a size yet, bgLines stays null and onLayout builds it on the first layout.
            this.bgLines = new float[this.count * 4];
            layoutBackground();
            postInvalidate();
        }
    }

    public void setCurrent(int current) {
        this.current = current;
        this.progress = 0;
        // Holds one slot per segment up to and including the current one; a fresh array leaves the
        // current slot zeroed until progress is positive.
        this.progressLines = new float[(this.current + 1) * 4];
        if (getHeight() > 0 && getHeight() > 0) {
            layoutProgress();
            postInvalidate();
        }
    }

    public void setProgress(int p) {
        // Progress is a percentage of the current segment's width.
        this.progress = p;
        if (getHeight() > 0 && getHeight() > 0) {
            if (this.progressLines == null) {
                this.progressLines = new float[(this.current + 1) * 4];
            }
            layoutProgress();
            postInvalidate();
        }
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
    }

    private void layoutBackground() {
        // With width 316, count 3 and gap 8, each segment is (316 - 16) / 3 = 100 px wide and
        // starts at 0, 108 and 216.
        float itemWidth = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            bgLines[i * 4 + 0] = i * (gap + itemWidth);
            bgLines[i * 4 + 1] = getHeight() / 2;
            bgLines[i * 4 + 2] = bgLines[i * 4 + 0] + itemWidth;
            bgLines[i * 4 + 3] = bgLines[i * 4 + 1];
        }
    }

    private void layoutProgress() {
        float itemWidth = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < current; i++) {
            progressLines[i * 4 + 0] = i * (gap + itemWidth);
            progressLines[i * 4 + 1] = getHeight() / 2;
            progressLines[i * 4 + 2] = progressLines[i * 4 + 0] + itemWidth;
            progressLines[i * 4 + 3] = progressLines[i * 4 + 1];
        }
        // In the example above, with current 1 and progress 50, segment 0 is filled from 0 to 100
        // and segment 1 from 108 to 158.
        if (this.progress > 0) {
            progressLines[current * 4 + 0] = current * (gap + itemWidth);
            progressLines[current * 4 + 1] = getHeight() / 2;
            progressLines[current * 4 + 2] = progressLines[current * 4 + 0] + itemWidth / 100 * this.progress;
            progressLines[current * 4 + 3] = progressLines[current * 4 + 1];
        }
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (this.bgLines == null) {
            this.bgLines = new float[this.count * 4];
            layoutBackground();
        }
        // The stroke spans the full height, turning each horizontal line into a filled bar.
        paint.setStrokeWidth(bottom - top);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background is drawn first so the progress bars paint over it.
        if (this.bgLines != null) {
            paint.setColor(bgColor);
            canvas.drawLines(this.bgLines, paint);
        }

        if (this.progressLines != null) {
            paint.setColor(progressColor);
            canvas.drawLines(this.progressLines, paint);
        }
    }
}
