/*
 * A DrawerLayout that opens or closes its start drawer on horizontal swipes and records what last
 * opened or closed it. Interception stores the press point and, on release or cancel, compares the
 * travel with dp thresholds. dispatchTouchEvent forwards release and cancel to the interception
 * code so those checks still run after interception has been disallowed. mEventType is written by
 * the open and close helpers, by onTouchEvent for taps on the screen while open, and by callers
 * through setmEventType; callers read it back with getEventType.
 */
package com.sina.weibocamera.ui.widget;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.sina.weibocamera.common.util.DensityUtil;

public class SlideDrawerLayout extends DrawerLayout{
    public static final int TYPE_CLOSE_CLICKX = 0;//点击SlideDrawer中的X时
    public static final int TYPE_CLOSE_CLICKSCREEN = 1;//点击SlideDrawer的其它地方时
    public static final int TYPE_CLOSE_SLIDE = 2;//手指滑动关闭SlideDrawer时
    public static final int TYPE_CLOSE_BACKPRESSED = 3;//点击返回键关闭SlideDrawer时
    public static final int TYPE_OPEN_CLICK = 4;//点击图标打开SlideDrawer
    public static final int TYPE_OPEN_SLIDE = 5;//滑动打开SlideDrawer

    /**
     * The swipe length threshold; move, cancel and release compare against 1/6, 1/3 and all of it
     * respectively.
     */
    private static final float DISTANCE_MOVE = DensityUtil.dpToPx(50);
    private static final float DISTANCE_VER_MOVE = DensityUtil.dpToPx(20);

    private float mTouchX = 0;
    private float mTouchY = 0;
    private int mEventType;
    /**
     * Set by callers through setSliding; while true, a release over the open drawer is not
     * recorded as a screen tap.
     */
    private boolean isSliding = false;

    public SlideDrawerLayout(Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Once a move has called requestDisallowInterceptTouchEvent(true), the base
                // dispatch stops calling onInterceptTouchEvent, so the release is passed in here
                // directly. The returned value is ignored.
                onInterceptTouchEvent(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //打开SlideDrawer事件
                if (ev.getX() - mTouchX > DISTANCE_MOVE / 6 && Math.abs(ev.getY() - mTouchY) < DISTANCE_VER_MOVE) {
                    // A rightward move of more than 1/6 of DISTANCE_MOVE with under
                    // DISTANCE_VER_MOVE of vertical drift stops this layout and its parents from
                    // intercepting the gesture.
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                // Opening needs the full DISTANCE_MOVE rightward with under DISTANCE_VER_MOVE of
                // vertical drift. Closing, below, accepts three times that vertical drift.
                if (ev.getX() - mTouchX > DISTANCE_MOVE && Math.abs(ev.getY() - mTouchY) < DISTANCE_VER_MOVE) {
                    openSlideDrawer();
                    return true;
                }

                if (ev.getX() - mTouchX < -DISTANCE_MOVE && Math.abs(ev.getY() - mTouchY) < DISTANCE_VER_MOVE * 3) {
                    closeSlideDrawer();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                // A cancelled gesture opens the drawer after only 1/3 of DISTANCE_MOVE.
                if (ev.getX() - mTouchX > DISTANCE_MOVE / 3 && Math.abs(ev.getY() - mTouchY) < DISTANCE_VER_MOVE) {
                    openSlideDrawer();
                    return true;
                }

                if (ev.getX() - mTouchX < -DISTANCE_MOVE && Math.abs(ev.getY() - mTouchY) < DISTANCE_VER_MOVE * 3) {
                    closeSlideDrawer();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void openSlideDrawer() {
        // A drawer locked closed is left shut, and mEventType is then not changed.
        if (getDrawerLockMode(Gravity.START) != LOCK_MODE_LOCKED_CLOSED) {
            openDrawer(GravityCompat.START);
            mEventType = TYPE_OPEN_SLIDE;
        }
    }

    private void closeSlideDrawer() {
        // Only a visible drawer is closed, so a left swipe over a closed drawer leaves mEventType
        // as it was.
        if (isDrawerVisible(Gravity.START)) {
            closeDrawer(GravityCompat.START);
            mEventType = TYPE_CLOSE_SLIDE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isDrawerOpen(GravityCompat.START) && !isSliding) {//点击屏幕关闭SlideDrawer
                mEventType = TYPE_CLOSE_CLICKSCREEN;
            }
        }
        return super.onTouchEvent(event);
    }

    public int getEventType() {
        return mEventType;
    }

    public void setmEventType(int eventType) {
        this.mEventType = eventType;
    }

    public void setSliding(boolean sliding) {
        this.isSliding = sliding;
    }
}
