/*
 * DrawerLayout that opens the start drawer on a rightward swipe and closes it on a leftward swipe
 * anywhere in the layout. It records how the drawer was last opened or closed in mEventType as one
 * of the TYPE_ constants. dispatchTouchEvent feeds ACTION_UP and ACTION_CANCEL straight into
 * onInterceptTouchEvent, so the release check runs even after intercepting was disallowed during
 * the move. Callers read or overwrite the type with getmEventType and setmEventType. setSliding
 * keeps a release from counting as a tap on the screen.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.sina.weibocamera.common.utils.PixelUtil;

public class SlideDrawerLayout extends DrawerLayout {

    /**
     * A swipe must travel more than 80dp horizontally; vertical drift must stay under 20dp to
     * open, or under 60dp to close.
     */
    private final static float DISTANCE_MOVE = PixelUtil.dp2px(80);
    private final static float DISTANCE_VER_MOVE = PixelUtil.dp2px(20);
    private float mTouchX = 0;
    private float mTouchY = 0;

    private boolean isSliding = false;   // 是否在滑动，如果在滑动则不关闭NavView
    public final static int TYPE_CLOSE_CLICKX = 0;  // 导航栏展开时，点击X关闭导航栏
    public final static int TYPE_CLOSE_CLICKSCREEN = 1;  // 导航栏展开时，点击屏幕空白处关闭导航栏
    public final static int TYPE_CLOSE_SLIDE = 2;  // 导航栏展开时，左滑关闭导航栏
    public final static int TYPE_CLOSE_BACKPRESSED = 3;  // 导航栏展开时，返回键关闭导航栏
    public final static int TYPE_OPEN_CLICK = 4;
    public final static int TYPE_OPEN_SLIDE = 5;

    /**
     * This class sets only the slide-open, slide-close and click-screen values; the others arrive
     * through setmEventType.
     */
    private int mEventType;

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
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // requestDisallowInterceptTouchEvent(true) during a move also stops the superclass
                // dispatch from calling onInterceptTouchEvent, so the release is routed here by
                // hand. The return value is ignored, and the same event can reach the method again
                // inside super.dispatchTouchEvent.
                onInterceptTouchEvent(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getmEventType() {
        return mEventType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A rightward move that stays roughly horizontal keeps ancestors, and this
                // layout's own dispatch, from intercepting the rest of the gesture.
                if(event.getX() - mTouchX > 0 && Math.abs(event.getY() - mTouchY) < DISTANCE_VER_MOVE){
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the disallow flag so the next gesture starts with normal interception.
                requestDisallowInterceptTouchEvent(false);
                // Opening test. At density 2 the thresholds are 160px and 40px: a release 170px
                // right and 30px down opens the drawer.
                if(event.getX() - mTouchX > DISTANCE_MOVE && Math.abs(event.getY() - mTouchY) < DISTANCE_VER_MOVE){
                    //右滑打开
                    if(getDrawerLockMode(Gravity.START) != LOCK_MODE_LOCKED_CLOSED){
                        this.openDrawer(GravityCompat.START);
                        mEventType = TYPE_OPEN_SLIDE;
                    }
                    // Returning true intercepts the event, so children receive ACTION_CANCEL
                    // instead of the release.
                    return true;
                } else if(event.getX() - mTouchX < -DISTANCE_MOVE && Math.abs(event.getY() - mTouchY) < DISTANCE_VER_MOVE * 3){
                    //左滑关闭
                    if(isDrawerVisible(Gravity.START)){
                        this.closeDrawer(GravityCompat.START);
                        mEventType = TYPE_CLOSE_SLIDE;
                    }
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A release that reaches this layout while the drawer is open, and no slide is
                // flagged, is recorded as a tap on the empty area.
                if(isDrawerOpen(Gravity.START) && !isSliding){
                    mEventType = TYPE_CLOSE_CLICKSCREEN;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSliding(boolean sliding){
        isSliding = sliding;
    }

    public void setmEventType(int eventType){
        mEventType = eventType;
    }

}
