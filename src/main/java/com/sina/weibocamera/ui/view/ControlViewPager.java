/*
 * A `ViewPager` whose swiping can be turned off. When `mIsLocked` is set, touch events are not
 * handled and page changes jump without animation. Exceptions thrown by the base touch handling
 * are logged and swallowed.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlViewPager extends ViewPager {
    private boolean mIsLocked = false;

    public ControlViewPager(Context context) {
        super(context);
    }

    public ControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean isLocked() {
        return this.mIsLocked;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (this.mIsLocked) {
            return false;
        }
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An `IllegalArgumentException` here is treated as "don't intercept".
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            if (this.mIsLocked) {
                return false;
            }
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.mIsLocked) {
                return false;
            }
            // After any other exception the event still counts as consumed, so the gesture stays
            // with the pager.
            result = true;
        }
        return result;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (this.mIsLocked) {
            // Page changes made in code still work while locked, but only as an immediate jump.
            smoothScroll = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setLocked(boolean isLocked) {
        this.mIsLocked = isLocked;
    }
}
