/*
 * A refresh layout that also reports how far a downward drag has travelled. Interception records
 * the press point and sets the start line once the finger moves down past the touch slop. Each
 * move in onTouchEvent reports half the travel past that line, measured from the first move, to
 * the listener while it stays within a fixed range. Release or cancel reports a fixed completion
 * offset and resets the per-gesture state. All events are still passed on to the base layout.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;

public class PullDownSwipeRefreshLayout extends SwipeRefreshLayout{
    public interface OnMoveDistanceListener {
        void onMoveDistance(float offset);
        void onMoveComplete(float offset);
    }

    private OnMoveDistanceListener mListener;

    private PointF mDownPointF;
    private float mInitialMotionY;
    /**
     * The scaled distance at the gesture's first move, subtracted from later distances so reports
     * start near zero.
     */
    private float mFakeDistance;
    private boolean mIsMove = false;

    private int mTouchSlop;

    private float mMotionCompleteOffset;
    /**
     * Distances at or above this are not reported.
     */
    private float mFinalOffset;

    public PullDownSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PullDownSwipeRefreshLayout(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mMotionCompleteOffset = DensityUtil.dpToPx(50);
        // For example, with mMotionCompleteOffset at 100 px and a density of 2, mFinalOffset is
        // 100 + 128 = 228 px.
        mFinalOffset = mMotionCompleteOffset + 64 * metrics.density;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setMoveDistanceListener(OnMoveDistanceListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                mDownPointF = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The start line is only set once the downward travel passes the slop. It sits the
                // slop below the press point, so the dead zone is not counted.
                if((ev.getY() - mDownPointF.y) > mTouchSlop){
                    mInitialMotionY = mDownPointF.y + mTouchSlop;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving damps the reported motion: 60 px of finger travel past the start line
                // becomes 30.
                float distance = (ev.getY() - mInitialMotionY) * 0.5f;
                if (!mIsMove) {
                    mFakeDistance = distance;
                    mIsMove = true;
                }
                // For example, with the start line at 216, a first move at y=260 stores 22 and
                // reports nothing, and a move at y=300 reports 42 - 22 = 20.
                distance -= mFakeDistance;
                if (mListener != null && distance > 0 && distance < mFinalOffset) {
                    mListener.onMoveDistance(distance);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    // Always passes the fixed completion offset, not the distance actually
                    // dragged.
                    mListener.onMoveComplete(mMotionCompleteOffset);
                }
                mFakeDistance = 0f;
                mIsMove = false;
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public int getMotionCompleteOffset() {
        return (int) mMotionCompleteOffset;
    }
}
