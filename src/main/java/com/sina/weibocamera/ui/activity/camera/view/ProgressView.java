/*
 * Draws a recording progress bar where the full screen width stands for 10000 ms. Finished clips
 * are kept as a list of cumulative end times in milliseconds. onDraw turns each pair of
 * neighbouring entries into a red block followed by a 2 px spacer. While the state is START it
 * adds a live block that grows with wall-clock time between frames, then draws a cursor, a 3000 ms
 * marker and a dark mask over the rest. Each onDraw ends with invalidate, so the bar redraws
 * continuously, and setCurrentState switches the mode.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.LinkedList;

public class ProgressView extends View {
    private final String className = getClass().getSimpleName();

    private DisplayMetrics mDisplayMetrics;
    private int mViewWidth, mViewHeight;
    private Paint mProgressPaint, mWhitePaint, mMarkerPaint, mGapPaint, mMaskPaint, mRollbackPaint;
    private float mPixelsPerMs;
    private float mCursorWidth = 10, mMarkerWidth = 5, mGapWidth = 2;
    /**
     * Each entry is the total recorded time in ms at the end of a clip, so a clip's length is its
     * entry minus the previous one, with the first measured from 0.
     */
    private LinkedList<Integer> mTimeList = new LinkedList<>();
    private volatile State mState = State.PAUSE;
    private boolean mCursorVisible = true;
    private float mProgressWidth = 0, mRecordingWidth = 0;
    private long mLastDrawTime;
    private long mBlinkTime = 0;
    private long mPrevTime = 0;
    private long mSegmentTime = 0;

    public ProgressView(Context context) {
        super(context);
        initPaints(context);
    }


    public ProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints(context);
    }


    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        mDisplayMetrics = getResources().getDisplayMetrics();
        // The width comes from the display rather than from measurement, so the time scale assumes
        // the bar spans the whole screen; at 1080 px, mPixelsPerMs is 0.108, so one second is 108
        // px.
        mViewWidth = mDisplayMetrics.widthPixels;
        // the screen width spans 10000 ms
        mPixelsPerMs = mViewWidth / 10000.0F;
        setBackgroundColor(Color.parseColor("#00000000"));
        mProgressPaint = new Paint();
        mWhitePaint = new Paint();
        mMarkerPaint = new Paint();
        mGapPaint = new Paint();
        mRollbackPaint = new Paint();
        mMaskPaint = new Paint();
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(Color.parseColor("#66000000"));
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(Color.parseColor("#ffff5f5f"));
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setColor(Color.parseColor("#ffffffff"));
        mMarkerPaint.setStyle(Paint.Style.FILL);
        mMarkerPaint.setColor(Color.parseColor("#ffffffff"));
        mGapPaint.setStyle(Paint.Style.FILL);
        // The spacer paint is fully transparent, so a gap shows whatever lies behind the view.
        mGapPaint.setColor(Color.parseColor("#00000000"));
        mRollbackPaint.setStyle(Paint.Style.FILL);
        mRollbackPaint.setColor(Color.parseColor("#66ff5f5f"));
    }

    public void addTime(int time) {
        mTimeList.add(time);
    }

    public boolean isTimeListEmpty() {
        return mTimeList.isEmpty();
    }

    public int getLastTime() {
        return mTimeList == null || mTimeList.isEmpty() ? 0 : mTimeList.getLast();
    }

    public LinkedList<Integer> getTimeList() {
        if (mTimeList == null)
            mTimeList = new LinkedList<>();
        return mTimeList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewHeight = getMeasuredHeight();
        long now = System.currentTimeMillis();
        // The width is rebuilt from the list on every frame, and after the loop it is the x just
        // past the last spacer, where the live block and cursor start. For example, at 0.108 px/ms
        // the list [2000, 5000] gives blocks 0–216 and 218–542, ending at 544.
        mProgressWidth = 0;
        if (!mTimeList.isEmpty()) {
            long nextTime = 0;
            for (int i = 0; i < mTimeList.size(); i++) {
                if (i != mTimeList.size() - 1) {
                    mPrevTime = nextTime;
                    nextTime = mSegmentTime = mTimeList.get(i);
                    float left = mProgressWidth;
                    mProgressWidth += (nextTime - mPrevTime) * mPixelsPerMs;
                    canvas.drawRect(left, 0, mProgressWidth, mViewHeight, mProgressPaint);
                    canvas.drawRect(mProgressWidth, 0, mProgressWidth + mGapWidth, mViewHeight, mGapPaint);
                    mProgressWidth += mGapWidth;
                } else {
                    // In ROLLBACK only the newest clip uses the translucent red paint, which sets
                    // it apart from the earlier clips.
                    if (mState == State.ROLLBACK) {
                        mPrevTime = nextTime;
                        nextTime = mSegmentTime = mTimeList.get(i);
                        float left2 = mProgressWidth;
                        mProgressWidth += (nextTime - mPrevTime) * mPixelsPerMs;
                        canvas.drawRect(left2, 0, mProgressWidth, mViewHeight, mRollbackPaint);
                        canvas.drawRect(mProgressWidth, 0, mProgressWidth + mGapWidth, mViewHeight, mGapPaint);
                        mProgressWidth += mGapWidth;
                    } else {
                        mPrevTime = nextTime;
                        nextTime = mSegmentTime = mTimeList.get(i);
                        float left = mProgressWidth;
                        mProgressWidth += (nextTime - mPrevTime) * mPixelsPerMs;
                        canvas.drawRect(left, 0, mProgressWidth, mViewHeight, mProgressPaint);
                        canvas.drawRect(mProgressWidth, 0, mProgressWidth + mGapWidth, mViewHeight, mGapPaint);
                        mProgressWidth += mGapWidth;
                    }
                }
            }
        }
        // The marker sits at 3000 ms (324 px at 1080 px width) and is shown only until the
        // recorded total passes 3000 ms.
        if (mTimeList.isEmpty() || !mTimeList.isEmpty() && mTimeList.getLast() <= 3000) {
            canvas.drawRect(3000 * mPixelsPerMs, 0, 3000 * mPixelsPerMs
                    + mMarkerWidth, mViewHeight, mMarkerPaint);
        }
        if (mState == State.START) {
            // The block grows by the time since the previous frame. Because setCurrentState resets
            // it to one millisecond's worth on leaving START, each new recording starts from about
            // 1 ms.
            mRecordingWidth += mPixelsPerMs * (now - mLastDrawTime);
            // The live block is clamped to the view's measured right edge.
            if (mProgressWidth + mRecordingWidth <= getMeasuredWidth()) {
                canvas.drawRect(mProgressWidth, 0, mProgressWidth + mRecordingWidth, getMeasuredHeight(), mProgressPaint);
            } else {
                canvas.drawRect(mProgressWidth, 0, getMeasuredWidth(), getMeasuredHeight(), mProgressPaint);
            }
        }
        if (mState == State.START) {
            canvas.drawRect(mProgressWidth + mRecordingWidth, 0, mProgressWidth + mCursorWidth + mRecordingWidth, getMeasuredHeight(), mWhitePaint);
        } else {
            // Outside START the cursor toggles every 800 ms counted from mBlinkTime, and a zero
            // mBlinkTime forces a toggle on the first such frame.
            if (mBlinkTime == 0 || (now - mBlinkTime) >= 800) {
                mCursorVisible = !mCursorVisible;
                mBlinkTime = System.currentTimeMillis();
            }
            if (mCursorVisible) {
                canvas.drawRect(mProgressWidth, 0, mProgressWidth + mCursorWidth, getMeasuredHeight(), mWhitePaint);
            }
        }
        // The mask starts just past the cursor and runs to the screen width, dimming the
        // unrecorded part.
        float maskLeft = mState == State.START ? mProgressWidth + mRecordingWidth : mProgressWidth;
        canvas.drawRect(maskLeft + mGapWidth + mCursorWidth, 0, mViewWidth, mViewHeight, mMaskPaint);
        mLastDrawTime = System.currentTimeMillis();
        // This schedules the next draw at once, which keeps the live block growing and the cursor
        // blinking.
        invalidate();
    }

    /**
     * Any state other than START resets the live block to one millisecond's worth of pixels. Each
     * call with DELETE also removes the newest end time, and does nothing on an empty list.
     */
    public void setCurrentState(State state) {
        mState = state;
        if (state != State.START) {
            mRecordingWidth = mPixelsPerMs;
        }
        if (state == State.DELETE) {
            if (mTimeList != null && !mTimeList.isEmpty()) {
                mTimeList.removeLast();
            }
        }
    }

    /**
     * START grows the live block, ROLLBACK tints the newest clip, DELETE removes it, and PAUSE
     * only blinks the cursor.
     */
    public enum State {
        START(1),
        PAUSE(2),
        ROLLBACK(3),
        DELETE(4);

        private int value;

        State(int value) {
            this.value = value;
        }
    }
}
