/*
 * A ControlViewPager that, while locked, intercepts gestures whose summed horizontal travel passes
 * 30 px while summed vertical travel stays under 50 px. Once intercepted, the events go to the
 * parent's onTouchEvent, which does not page while locked, so such swipes neither reach the
 * children nor change pages. When unlocked it behaves exactly like ControlViewPager.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VideoControlViewPager extends ControlViewPager {

    public VideoControlViewPager(Context context) {
        super(context);
    }

    public VideoControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float mX;
    float mY;
    private float mXOffset;
    private float mYOffset;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press resets the travel totals, so they cover one gesture only.
                    mXOffset = 0;
                    mYOffset = 0;
                    mX = ev.getX();
                    mY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Travel is summed as absolute step lengths, so back-and-forth motion adds up.
                    // For example, steps of 12, 10 and 11 px give 33, passing the 30 px limit on
                    // the third step.
                    mXOffset += Math.abs(mX - ev.getX());
                    mYOffset += Math.abs(mY - ev.getY());
                    mX = ev.getX();
                    mY = ev.getY();
                    if (mXOffset > 30 && mYOffset < 50) {
                        return true;
                    }
            }
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
