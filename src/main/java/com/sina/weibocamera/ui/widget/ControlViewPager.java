/*
 * A ViewPager whose user swiping can be switched off while code can still change pages. The single
 * mIsLocked flag, set through setLocked, is read by both touch handlers and both setCurrentItem
 * overloads. When it is set, touches are neither intercepted nor consumed and page changes jump
 * without smooth scrolling. Exceptions thrown by the base class while handling touches are printed
 * instead of propagating.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlViewPager extends ViewPager {
    /**
     * Read on every touch event and page change, so toggling it takes effect from the next event
     * onward.
     */
    private boolean mIsLocked = false;

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsLocked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // The swallowed exception falls through to the final return, so the failing event
                // is simply not intercepted.
                ex.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        try {
            if (!mIsLocked && super.onTouchEvent(event)) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After a failure an unlocked pager still reports the event as handled, while a locked
            // one reports it unhandled, matching the no-exception results.
            if (mIsLocked) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // While locked, smooth scrolling is forced off: setCurrentItem(3, true) becomes
        // setCurrentItem(3, false).
        super.setCurrentItem(item, !mIsLocked && smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mIsLocked) {
            super.setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    public void setLocked(boolean isLocked) {
        mIsLocked = isLocked;
    }

    public boolean isLocked() {
        return mIsLocked;
    }
}
