package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sina.weibocamera.utils.DelayedHandler;

/**
 * ScrollView that reports scroll states to a single listener. State 1 means dragged, 2 means still
 * moving after release, and 0 means the position is unchanged at a 50 ms check.
 */
public class ListenedScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollStateChanged(ListenedScrollView view, int scrollState);

        void onScrolled(int dx, int dy, int oldX, int oldY);

        void onReachBottom();
    }

    private boolean touching = false;
    private int lastScrollY = 0;
    private OnScrollListener scrollListener;

    private DelayedHandler scrollHandler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The view counts as idle only if scrollY still equals the value recorded when this
            // check was scheduled. Any later movement reschedules the check.
            if (scrollListener != null && lastScrollY == getScrollY()) {
                // 0: scrolling has stopped
                scrollListener.onScrollStateChanged(ListenedScrollView.this, 0);
                // Bottom is reached when the visible bottom edge meets the content range. For
                // example, scrollY 1200 plus height 800 is at least a range of 2000.
                if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
                    scrollListener.onReachBottom();
                }
            }
            return false;
        }
    });

    public ListenedScrollView(Context context) {
        super(context);
    }

    public ListenedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            if (touching) {
                if (t != oldt) {
                    // 1: scrolling while touched
                    scrollListener.onScrollStateChanged(this, 1);
                }
            } else {
                if (t != oldt) {
                    // 2: scrolling after the finger was lifted
                    scrollListener.onScrollStateChanged(this, 2);
                    lastScrollY = t;
                    // Removing the pending check before sending a new one keeps only one check in
                    // flight. Each step of a fling pushes the check 50 ms later, past the next
                    // frame's step.
                    scrollHandler.removeMessages(0);
                    scrollHandler.sendEmptyMessageDelayed(0, 50);
                }
            }
            // Called for every change, including purely horizontal ones where t == oldt, and
            // always after any state callback.
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The position is recorded on release, so a view that does not move after lift
                // reports state 0 at the next check.
                lastScrollY = getScrollY();
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, 50);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


}
