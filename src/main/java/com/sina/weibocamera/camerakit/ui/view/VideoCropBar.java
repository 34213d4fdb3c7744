/*
 * Picks a time range of a video by dragging over a bar. Times map linearly to x between two
 * handle-width margins (toX, toTime). A down chooses what to drag and stores the range at that
 * moment. Each move rebuilds the range from that stored copy plus the total finger shift, clamps
 * it, redraws and reports it. setDuration sets the length and the longest span the clamps use.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Chooses the stretch of a video to keep, laid over its strip of frames: a frame between two
 * handles. A handle moves one end, the middle moves the whole stretch; the stretch is at least a
 * second and at most the given length. Times are in milliseconds.
 */
public class VideoCropBar extends View {
    /**
     * Shortest range, in milliseconds, that a handle drag can leave.
     */
    private static final int MIN_RANGE = 1000;

    public interface OnRangeChangedListener {
        void onRangeChanged(int start, int end);
    }

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final float mHandleWidth;
    private int mDuration;
    private int mMaxRange;
    private int mStart;
    private int mEnd;
    private OnRangeChangedListener mListener;

    /**
     * 1 drags the start, 2 drags the end, and 3 shifts the whole range.
     */
    private int mDragging;
    private float mDownX;
    /**
     * Range at the down; each move is applied to this copy rather than added to the last move, so
     * rounding does not build up.
     */
    private int mDownStart;
    private int mDownEnd;

    public VideoCropBar(Context context) {
        this(context, null);
    }

    public VideoCropBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleWidth = 12 * getResources().getDisplayMetrics().density;
        mFramePaint.setColor(0xFFFF8200);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mShadePaint.setColor(0x99000000);
    }

    /** The stretch starts at the beginning and is as long as allowed. */
    public void setDuration(int duration, int maxRange) {
        mDuration = Math.max(duration, 0);
        mMaxRange = maxRange;
        mStart = 0;
        // The range starts at 0 and covers the whole video or maxRange, whichever is shorter; for
        // example, 15000 ms with maxRange 10000 gives 0..10000.
        mEnd = Math.min(mDuration, maxRange);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    private float toX(int time) {
        float width = getWidth() - 2 * mHandleWidth;
        // The track is the width less one handle width on each side. For example, width 624,
        // handle 12 and duration 10000 map time 5000 to 12 + 600 * 0.5 = 312.
        return mHandleWidth + (mDuration > 0 ? width * time / mDuration : 0);
    }

    private int toTime(float dx) {
        // Inverse of toX for a finger shift; the floor of 1 keeps the division defined before
        // layout.
        float width = Math.max(getWidth() - 2 * mHandleWidth, 1);
        return Math.round(dx * mDuration / width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = toX(mStart);
        float right = toX(mEnd);
        canvas.drawRect(0, 0, left, getHeight(), mShadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(left, 0, right, getHeight(), mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownStart = mStart;
                mDownEnd = mEnd;
                // The start handle is checked first, so when both ends are within two handle
                // widths of the touch, the start wins.
                if (Math.abs(mDownX - toX(mStart)) <= 2 * mHandleWidth) {
                    mDragging = 1;
                } else if (Math.abs(mDownX - toX(mEnd)) <= 2 * mHandleWidth) {
                    mDragging = 2;
                } else {
                    mDragging = 3;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                move(toTime(event.getX() - mDownX));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(int delta) {
        int start = mDownStart;
        int end = mDownEnd;
        if (mDragging == 1) {
            // Start stays at least MIN_RANGE before the end and at most mMaxRange before it; for
            // example, end 8000 with max 5000 keeps start within 3000..7000.
            start = Math.max(0, Math.min(mDownStart + delta, end - MIN_RANGE));
            start = Math.max(start, end - mMaxRange);
        } else if (mDragging == 2) {
            end = Math.min(mDuration, Math.max(mDownEnd + delta, start + MIN_RANGE));
            end = Math.min(end, start + mMaxRange);
        } else {
            int length = mDownEnd - mDownStart;
            // Shifting keeps the length and clamps the start to 0..duration - length.
            start = Math.max(0, Math.min(mDownStart + delta, mDuration - length));
            end = start + length;
        }
        // The listener hears only real changes.
        if (start != mStart || end != mEnd) {
            mStart = start;
            mEnd = end;
            invalidate();
            if (mListener != null) {
                mListener.onRangeChanged(mStart, mEnd);
            }
        }
    }
}
