/*
 * The lifecycle methods bracket the activity's life: onCreate registers it with the application,
 * onResume and onPause track visibility and report the page, and onDestroy closes the dialog,
 * releases the callbacks and unregisters. setContentView builds the view tree from the inside out.
 * The content is first wrapped with the error view, then that result is wrapped with the title
 * bar, and the title-bar fields are filled only along that path. dispatchTouchEvent watches every
 * touch for the swipe gesture before handing the event on.
 */
package com.sina.weibocamera.common.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the app's screens. It registers itself with BaseApplication while alive, wraps the
 * content in a title bar and an error view when the subclass asks for them, reports page
 * statistics under getPageId, forwards results to the callbacks added with addLifecycleListener,
 * shows a loading dialog, and finishes on a swipe to the right.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it is null before that.
     */
    protected Context mContext;
    /**
     * Created only when hasErrorView returns true at the moment the content is set; otherwise it
     * stays null.
     */
    protected ErrorView mErrorView;

    /**
     * These four stay null unless hasTitleBar returned true when the content was set, and the
     * title methods below then do nothing.
     */
    private View mTitleBar;
    private ImageView mTitleBack;
    private TextView mTitleText;
    private LinearLayout mTitleMenu;

    private LoadingDialog mProgressDialog;
    /**
     * Holds no duplicates, because addLifecycleListener refuses a callback that is already listed.
     */
    private final List<ActivityCallback> mCallbacks = new ArrayList<>();
    /**
     * Random for each activity instance and fixed for its life.
     */
    private final String mUUID = UUID.randomUUID().toString();
    private boolean mIsVisible;
    private boolean mIsDestroyed;

    /**
     * True lets a swipe starting anywhere count; false needs the drag to start near the left edge.
     */
    private boolean mFullscreenSwipeBack = true;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against the ACTION_UP position.
     */
    private float mDownX;
    private float mDownY;
    private boolean mSwipeTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // instance is assigned only in BaseApplication.onCreate, so it is null if that never ran
        // and registration is then skipped.
        if (BaseApplication.instance != null) {
            BaseApplication.instance.addActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
        // Page start follows the resume report, and onPause reverses the order. With the default
        // getPageId, null is reported.
        DataCollectionManager.onResume(this);
        DataCollectionManager.onPageStart(getPageId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
        DataCollectionManager.onPageEnd(getPageId());
        DataCollectionManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed while the activity's window still exists.
        dismissProgressDialog();
        // Set before the callbacks are released, so a showProgressDialog call made from release is
        // refused.
        mIsDestroyed = true;
        // The loop runs over a copy, so a callback may remove itself from release without breaking
        // the iteration.
        for (ActivityCallback callback : new ArrayList<>(mCallbacks)) {
            callback.release();
        }
        mCallbacks.clear();
        if (BaseApplication.instance != null) {
            BaseApplication.instance.removeActivity(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy again, so callbacks can add or remove listeners while results are being
        // delivered.
        for (ActivityCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    //region Content
    @Override
    public void setContentView(int layoutResID) {
        // Inflating first and passing through setContentView(View) lets layout-resource content
        // get the same wrapping.
        setContentView(LayoutUtils.inflate(this, layoutResID));
    }

    @Override
    public void setContentView(View view) {
        View content = view;
        if (hasErrorView()) {
            // Content and error view share one layout so the error view can cover the content.
            mErrorView = new ErrorView(this);
            mErrorView.setContentView(view);
            RelativeLayout layout = new RelativeLayout(this);
            layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The error view is added second, so it is drawn over the content when both are
            // visible.
            layout.addView(mErrorView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            content = layout;
        }
        if (hasTitleBar()) {
            mTitleBar = LayoutUtils.inflate(this, R.layout.vw_title_bar);
            mTitleBack = mTitleBar.findViewById(R.id.title_back);
            mTitleText = mTitleBar.findViewById(R.id.title_text);
            mTitleMenu = mTitleBar.findViewById(R.id.title_menu);
            mTitleBack.setOnClickListener(v -> onBackPressed());
            // Pushes the current title into the new text view, because any onTitleChanged before
            // this point found mTitleText null.
            setTitle(getTitle());
            ViewGroup root;
            if (isTitleBarOverlay()) {
                root = new FrameLayout(this);
                // The title bar is added after the content, so it is drawn on top of the content's
                // upper part.
                root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                root.addView(mTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Height 0 with weight 1 gives the content all the height left below the bar.
                layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                root = layout;
            }
            content = root;
        }
        super.setContentView(content);
    }

    protected boolean hasTitleBar() {
        return false;
    }

    protected boolean hasErrorView() {
        return false;
    }

    /**
     * True lays the title bar over the top of the content instead of above it.
     */
    protected boolean isTitleBarOverlay() {
        return false;
    }
    //endregion

    //region Title bar
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Without a title bar only the framework's own title changes.
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Title with an icon on its left.
     */
    public void setTitle(CharSequence title, int iconRes) {
        setTitle(title);
        if (mTitleText != null) {
            // The 0s leave the other sides empty; an iconRes of 0 also clears the left icon.
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
    }

    /**
     * 0 hides the back button.
     */
    public void setTitleBack(int iconRes) {
        if (mTitleBack != null) {
            if (iconRes == 0) {
                mTitleBack.setVisibility(View.GONE);
            } else {
                mTitleBack.setImageResource(iconRes);
                mTitleBack.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 0 is a transparent bar with a hidden title, 1 an opaque one.
     */
    public void setTitleBarAlpha(float alpha) {
        if (mTitleBar != null) {
            Drawable background = mTitleBar.getBackground();
            if (background != null) {
                // mutate keeps the alpha change on this bar's drawable rather than on a state
                // shared with others. For example, alpha 0.5 gives 127.
                background.mutate().setAlpha((int) (alpha * 255));
            }
            mTitleText.setAlpha(alpha);
        }
    }

    public int getTitleBarHeight() {
        // Also 0 before the bar has been laid out.
        return mTitleBar == null ? 0 : mTitleBar.getHeight();
    }

    /**
     * Adds an icon button to the right side of the title bar and returns it.
     */
    public ImageView addImageMenu(int iconRes) {
        ImageView menu = new ImageView(this);
        menu.setImageResource(iconRes);
        menu.setScaleType(ImageView.ScaleType.CENTER);
        if (mTitleMenu != null) {
            // The menu takes the back button's layout width, so the icons match its size. Without
            // a title bar the ImageView is still returned but attached to nothing.
            mTitleMenu.addView(menu, new LinearLayout.LayoutParams(mTitleBack.getLayoutParams().width,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return menu;
    }
    //endregion

    //region Swipe back
    protected boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * False limits the swipe back to drags that start at the left edge.
     */
    public void setFullscreenSwipeBackEnable(boolean enable) {
        mFullscreenSwipeBack = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSupportSwipeBack()) {
            int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    // The edge zone is three touch slops wide; with a slop of 24 px, only a down
                    // event at x below 72 starts tracking.
                    mSwipeTracking = mFullscreenSwipeBack || mDownX < slop * 3;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getRawX() - mDownX;
                    float dy = Math.abs(ev.getRawY() - mDownY);
                    // The drag must pass a third of the window width and be more than twice as far
                    // sideways as vertically. With a 1080 px window, dx 400 and dy 150 pass (400 >
                    // 360, 400 > 300), but dy 250 fails.
                    if (mSwipeTracking && dx > getWindow().getDecorView().getWidth() / 3f && dx > dy * 2) {
                        mSwipeTracking = false;
                        onBackPressed();
                        // The qualifying ACTION_UP is consumed here and never reaches the views.
                        return true;
                    }
                    mSwipeTracking = false;
                    break;
                default:
                    break;
            }
        }
        // Every other event, including a non-qualifying ACTION_UP, goes on normally; swipe
        // detection never intercepts ACTION_MOVE.
        return super.dispatchTouchEvent(ev);
    }
    //endregion

    //region State
    public String getPageId() {
        // Subclasses override this to name their page in the statistics; the null default is
        // passed as is.
        return null;
    }

    public String getUUID() {
        return mUUID;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean isDestroy() {
        return mIsDestroyed;
    }

    public void addLifecycleListener(ActivityCallback callback) {
        // The check keeps one callback from being called twice per event.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeLifecycleListener(ActivityCallback callback) {
        mCallbacks.remove(callback);
    }
    //endregion

    //region Progress dialog
    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // No dialog is shown once the activity is finishing or destroyed.
        if (isFinishing() || mIsDestroyed) {
            return;
        }
        // At most one dialog is open; a new one replaces the old.
        dismissProgressDialog();
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later show always creates a fresh
        // one.
        mProgressDialog = null;
    }
    //endregion
}
