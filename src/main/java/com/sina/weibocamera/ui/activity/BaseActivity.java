/*
 * Shared base for activities. It locks portrait, reports page start and end to WBAgent and
 * StatService, and uses BackStateManager to track leaving and returning from background.
 * Non-release builds get a host-switching menu. It also adds an edge-swipe back gesture:
 * dispatchTouchEvent watches each event after normal dispatch, marks a drag that starts at the
 * left edge, and calls onGestureBack on a fast enough release, while onTouchEvent consumes events
 * during the drag.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.push.PushBroadcastHelper;
import com.sina.weibocamera.utils.AppConfig;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.BackStateManager;
import com.sina.weibo.http.request.HttpHelper;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.tencent.stat.StatService;

public abstract class BaseActivity extends Activity {
    /**
     * Read by isSupportGestureBack; set false to turn the edge-swipe back gesture off.
     */
    protected boolean mIsGestureBackEnable = true;
    /**
     * Origin codes 1 to 8 and the FROM key; this class reads none of them.
     */
    public static final int FROM_SCHEMA = 1;
    public static final int FROM_TOPIC = 2;
    public static final int FROM_HOME = 3;
    public static final int FROM_UPLOAD = 4;
    public static final int FROM_CAMERA = 5;
    public static final int FROM_GALLERY = 6;
    public static final int FROM_PROCESSING = 7;
    public static final int FROM_DRAFT = 8;

    public static final String FROM = "FROM";

    private BackStateManager mBackStateManager;

    //=============== for Gesture back ======================
    private static final int FLING_MIN_VELOCITY = 500;
    /**
     * Start of the latest press; both stay zero before any press.
     */
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    private boolean mIsDrag = false;
    private MotionEvent mCurrentDownEvent;

    /**
     * Checked on every event, so an override can decide per event.
     */
    protected boolean isSupportGestureBack(MotionEvent ev){
        return mIsGestureBackEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaximumVelocity = ViewConfiguration.get(getApplicationContext()).getScaledMaximumFlingVelocity();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mTouchSlop = getResources().getDimensionPixelSize(R.dimen.touch_slop);
        mBackStateManager = BackStateManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page tracking runs only for activities PageIdUtil maps to a page id; StatService is
        // paused either way.
        String pageid = PageIdUtil.getPageIdByActivityName(this, getClass().getName());
        if (pageid != null) {
            WBAgent.onPageEnd(pageid);
            WBAgent.onPause(this);
        }
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Enters the back state only when HttpHelper reports the app is no longer in the
        // foreground.
        if (!HttpHelper.isAppInForeground(this)) {
            mBackStateManager.enterBackState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String pageid = PageIdUtil.getPageIdByActivityName(this, getClass().getName());
        if (pageid != null) {
            WBAgent.onPageStart(pageid);
            WBAgent.onResume(this);
        }
        StatService.onResume(this);
        PushBroadcastHelper.cancelNotification(this, 10001);

        // After enterBackState, the next resume clears the flag and then calls notifyResume if
        // needNotifyResume is true.
        if (mBackStateManager.isInBackState()) {
            mBackStateManager.clearBackState();
            if (mBackStateManager.needNotifyResume()) {
                mBackStateManager.notifyResume();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Debug host entries with ids Menu.FIRST and Menu.FIRST + 1, which onOptionsItemSelected
        // passes to ApiConfig.switchApiHost.
        if (!AppConfig.isRelease) {
            menu.add(Menu.FIRST, Menu.FIRST, 1, "http://api.camera.example");
            menu.add(Menu.FIRST, Menu.FIRST + 1, 2, "http://test.api.camera.example");
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only non-release builds open the host menu from the menu key; everything else gets
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && !AppConfig.isRelease) {
            super.openOptionsMenu();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ApiConfig.switchApiHost(item.getItemId());
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views receive each event first; the logic below only overrides the result by returning
        // true.
        boolean ret = super.dispatchTouchEvent(ev);
        if (isSupportGestureBack(ev)) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (mIsDrag) {
                        final VelocityTracker tracker = mVelocityTracker;
                        // Units of 1000 give pixels per second, capped at mMaximumVelocity; e.g.
                        // 800 passes the 500 threshold, 300 does not. Direction is ignored.
                        tracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int xVelocity = (int) tracker.getXVelocity();
                        mIsDrag = false;
                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }
                        if (Math.abs(xVelocity) > FLING_MIN_VELOCITY) {
                            onGestureBack();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (mCurrentDownEvent != null) {
                        mCurrentDownEvent.recycle();
                    }
                    // Keeps its own copy of the press, recycling the previous one first.
                    mCurrentDownEvent = MotionEvent.obtain(ev);
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no recorded press uses itself as the start.
                    if (mCurrentDownEvent == null) {
                        mCurrentDownEvent = MotionEvent.obtain(ev);
                    }
                    float lastMoveX = MotionEventCompat.getX(ev, 0);
                    float moveXDistance = lastMoveX - mCurrentDownEvent.getX();
                    MotionEventCompat.getY(ev, 0);
                    // Drag starts when the press began within mTouchSlop of the left edge, at a
                    // nonzero x and y, and the finger is under three slops right of the start;
                    // e.g. slop 16, press at x=10, move of 20 qualifies (20 < 48). Leftward moves
                    // give negative distances and pass too.
                    if (moveXDistance < mTouchSlop * 3 && mDownX < mTouchSlop && mDownX != 0 && mDownY != 0) {
                        mIsDrag = true;
                        // Sends a cancel down so the views drop the press they already received.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mIsDrag = false;
                    break;
                default:
                    break;
            }

        }
        return ret;
    }

    protected void onGestureBack() {
        // Inside a parent whose class name contains "MainTabActivity", the gesture does nothing;
        // otherwise it finishes with the activity_enter and activity_exit animations.
        if (getParent() == null || !getParent().getClass().getName().contains("MainTabActivity")) {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event while an edge drag is marked.
        return mIsDrag || super.onTouchEvent(event);
    }
}
