/*
 * FragmentActivity counterpart of BaseActivity. It locks portrait, reports pages to WBAgent and
 * StatService, and tracks background state through BackStateManager. It also offers a
 * host-switching menu outside release builds and adds a left-edge swipe back. dispatchTouchEvent
 * lets views handle each event first, then marks an edge drag, measures release speed and calls
 * onGestureBack when it is fast enough, while onTouchEvent swallows events during the drag.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Read by isSupportGestureBack; false disables the swipe back.
     */
    protected boolean mIsGestureBackEnable = true;
    private BackStateManager mBackStateManager;
    //=============== for Gesture back ======================
    private static final int FLING_MIN_VELOCITY = 500;
    /**
     * Press x position, compared against mTouchSlop to detect an edge start.
     */
    private float mDownX;
    /**
     * Width of the left-edge zone, taken from the touch_slop dimension.
     */
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    private boolean mIsDrag = false;
    /**
     * Copy of the latest press; the previous copy is recycled on each new press.
     */
    private MotionEvent mCurrentDownEvent;

    /**
     * Called for every event, so an override may decide per event.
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
        // Only activities with a PageIdUtil page id report to WBAgent; StatService always does.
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
        // When HttpHelper says the app has left the foreground, records the back state and asks
        // WBAgent to upload its logs.
        if (!HttpHelper.isAppInForeground(this)) {
            mBackStateManager.enterBackState();
            WBAgent.uploadAppLogs(this);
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
        // Clears notification id 10001 on every resume.
        PushBroadcastHelper.cancelNotification(this, 10001);

        // The flag from onStop is cleared here before notifyResume is called, if BackStateManager
        // asks for it.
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
        // Ids Menu.FIRST and Menu.FIRST + 1 go to ApiConfig.switchApiHost when selected.
        if (!AppConfig.isRelease) {
            menu.add(Menu.FIRST, Menu.FIRST, 1, "http://api.camera.example");
            menu.add(Menu.FIRST, Menu.FIRST + 1, 2, "http://test.api.camera.example");
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The menu key opens that menu only outside release builds.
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
        // Every selected item's id is passed on unchecked.
        ApiConfig.switchApiHost(item.getItemId());
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs before the gesture logic sees the event.
        boolean ret = super.dispatchTouchEvent(ev);
        if (isSupportGestureBack(ev)) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            // Created lazily; released after a drag ends or on cancel and recreated by the next
            // event.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (mIsDrag) {
                        final VelocityTracker tracker = mVelocityTracker;
                        // Pixels per second, capped at mMaximumVelocity; e.g. -700 gives 700 > 500
                        // and triggers back, 400 does not.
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
                    // Stores a copy as the move reference and the press x as the edge test.
                    mCurrentDownEvent = MotionEvent.obtain(ev);
                    mDownX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With no recorded press, the move itself becomes the reference.
                    if (mCurrentDownEvent == null) {
                        mCurrentDownEvent = MotionEvent.obtain(ev);
                    }
                    float lastMoveX = MotionEventCompat.getX(ev, 0);
                    float moveXDistance = lastMoveX - mCurrentDownEvent.getX();
                    // Unlike BaseActivity, a press at x=0 also counts. E.g. slop 16, press at x=5,
                    // finger 30 right: 30 < 48 marks a drag, and any leftward move passes too.
                    if (moveXDistance < mTouchSlop * 3 && mDownX < mTouchSlop) {
                        mIsDrag = true;
                        // The cancel makes views drop the press they already handled.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The tracker was obtained above for this same event, so it is set here.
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
        // Does nothing when hosted by a parent whose class name contains "MainTabActivity";
        // otherwise finishes with the activity_enter and activity_exit animations.
        if (getParent() == null || !getParent().getClass().getName().contains("MainTabActivity")) {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True while a drag is marked, so touches are swallowed.
        return mIsDrag || super.onTouchEvent(event);
    }
}
