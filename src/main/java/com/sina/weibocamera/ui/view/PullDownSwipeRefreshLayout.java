/*
 * Pull-to-refresh layout that also reports how far the user has pulled down to a listener.
 * onInterceptTouchEvent records the down point and, once the drag passes the touch slop, sets a
 * baseline Y. onTouchEvent halves the travel from that baseline and subtracts the value captured
 * on the first move. It reports only values between 0 and mFinalOffset, and resets on release.
 * Every event is still passed on to the superclass.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.utils.PixelUtil;

public class PullDownSwipeRefreshLayout extends SwipeRefreshLayout {
    private float mFakeDistance;
    private int mTouchSlop;
    private float mInitialMotionY;
    private float mMotionCompleteOffset;
    private float mFinalOffset;
    private OnMoveDistanceListener mListener;
    private PointF mDownPointF;
    private boolean mIsMove = false;

    public PullDownSwipeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullDownSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mMotionCompleteOffset = PixelUtil.dp2px(50);
        // The final offset is the completion offset plus 64dp scaled by display density; moves
        // beyond it are not reported.
        mFinalOffset = mMotionCompleteOffset + 64 * metrics.density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setColorSchemeResources(R.color.refresh_color);

    }

    public int getMotionCompleteOffset() {
        return (int) mMotionCompleteOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPointF = new PointF(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Relies on mDownPointF having been set by the ACTION_DOWN of the same gesture.
                float yDis = ev.getY() - mDownPointF.y;
                if (yDis > mTouchSlop) {
                    // The baseline starts one slop below the down point, so travel counts only
                    // from where dragging was recognised.
                    mInitialMotionY = mDownPointF.y + mTouchSlop;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_POINTER_UP:
                if (mListener != null) {
                    // Called on every release, cancel or pointer-up, even when no move was
                    // reported, always with the fixed completion offset.
                    mListener.onMoveComplete(mMotionCompleteOffset);
                }
                // Clearing these lets the next gesture capture a fresh first-move offset.
                mFakeDistance = 0;
                mIsMove = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Travel is halved: a finger 100px below the baseline gives 50.
                float distance = (event.getY() - mInitialMotionY) * 0.5f;
                if (!mIsMove) {
                    // The first move's distance becomes an offset, so reporting starts near zero;
                    // if the first move gives 30 and a later one 80, the listener gets 50.
                    mFakeDistance = distance;
                    mIsMove = true;
                }
                distance -= mFakeDistance;

                if (mListener != null && distance > 0 && distance < mFinalOffset) {
                    mListener.onMoveDistance(distance);
                }
                break;

        }

        return super.onTouchEvent(event);
    }

    public void setMoveDistanceListener(OnMoveDistanceListener l) {
        mListener = l;
    }

    public interface OnMoveDistanceListener {
        void onMoveComplete(float motionCompleteOffset);

        void onMoveDistance(float moveDistance);
    }
}
