/*
 * Collapses the header by moving the whole layout with its own scrollY. Measuring makes the
 * children taller by the collapsible distance, scrollTo clamps to that distance and reports it,
 * and the touch handlers turn vertical drags into scrollTo calls. For each gesture, interception
 * decides whether the layout or the list set by setCurrentScrollableView gets the drag.
 */
package com.sina.weibocamera.common.view.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away before the list below it
 * scrolls. The header can collapse up to its height minus the scroll padding; dragging down
 * brings it back once the current list is at its top.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private OnScrollListener mListener;
    private View mScrollableView;
    private int mPaddingTop;
    private boolean mEnable = true;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    public void setCurrentScrollableView(View view) {
        mScrollableView = view;
    }

    public void setScrollPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
        requestLayout();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * The collapsible distance is the header's measured height minus the scroll padding, never
     * negative. For example, a 400 px header with 100 px padding gives 300, and a layout with no
     * children gives 0.
     */
    private int getMaxY() {
        View header = getChildAt(0);
        return header == null ? 0 : Math.max(header.getMeasuredHeight() - mPaddingTop, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures the header, so getMaxY can read its height for the second pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content under the header gets the extra room the collapsed header frees.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getMaxY(), MeasureSpec.EXACTLY));
        // The layout still reports the parent's height. The children overflow it by getMaxY and
        // are reached by scrolling.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including ones the framework makes, is clamped to the range 0 to getMaxY,
        // and the listener receives the clamped value.
        int target = Math.max(0, Math.min(y, getMaxY()));
        super.scrollTo(x, target);
        if (mListener != null) {
            mListener.onScroll(target, getMaxY());
        }
    }

    private boolean listAtTop() {
        return mScrollableView == null || !mScrollableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    boolean up = dy < 0;
                    // Once the drag passes the touch slop, an upward drag is taken while the
                    // header can still collapse. A downward drag is taken only while the header is
                    // partly collapsed and the list is at its top, so the list scrolls back first.
                    // mLastY restarts here, so scrolling begins from the slop point.
                    mDragging = up ? getScrollY() < getMaxY() : getScrollY() > 0 && listAtTop();
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Finger movement maps one to one: moving up 10 px raises scrollY by 10 before
                // clamping.
                scrollTo(0, getScrollY() + (int) (mLastY - ev.getY()));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
