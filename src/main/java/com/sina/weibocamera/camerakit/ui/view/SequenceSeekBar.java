package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.weibo.image.video.render.FilterTimeline;

import java.util.Stack;

/**
 * Seek bar over a video that also shows the stretches effects were held for, each as a band over
 * the track. The bar counts microseconds (position in milliseconds x 1000); a stretch's start and
 * end are always in forward time, also while the video plays backwards.
 */
public class SequenceSeekBar extends SeekBar {

    /** A stretch of the video with its filters. */
    public static class Segment extends FilterTimeline.Segment {
        public int start;
        public int end;
        public int duration;
        public int keyframeSign;
        public boolean reverse;
    }

    private static final int[] COLORS = {0xCCFF8200, 0xCC00B0FF, 0xCC76FF03, 0xCCFF4081, 0xCCFFEB3B, 0xCCAA00FF};

    private final Stack<Segment> mSegments = new Stack<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mReversePlay;

    public SequenceSeekBar(Context context) {
        super(context);
    }

    public SequenceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void push(Segment segment) {
        mSegments.push(segment);
        invalidate();
    }

    /** Takes the last stretch off; null when there is none. */
    public Segment pop() {
        Segment segment = mSegments.isEmpty() ? null : mSegments.pop();
        invalidate();
        return segment;
    }

    public void setDuration(int duration) {
        setMax(duration);
    }

    /** In reverse the thumb runs from the end; progress is then max minus the forward position. */
    public void setReversePlay(boolean reverse, int position) {
        mReversePlay = reverse;
        setProgress(reverse ? getMax() - position : position);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getHeight() / 2f - 4;
        float bottom = getHeight() / 2f + 4;
        for (int i = 0; i < mSegments.size(); i++) {
            Segment segment = mSegments.get(i);
            int from = mReversePlay ? max - segment.end : segment.start;
            int to = mReversePlay ? max - segment.start : segment.end;
            mPaint.setColor(COLORS[Math.abs(segment.keyframeSign) % COLORS.length]);
            canvas.drawRect(left + width * from / max, top, left + width * to / max, bottom, mPaint);
        }
    }
}
