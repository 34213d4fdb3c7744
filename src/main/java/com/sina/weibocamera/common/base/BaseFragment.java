/*
 * Base fragment that builds its view once and reuses it afterwards, optionally wrapping it with an
 * error overlay. It runs a lazy load the first time the fragment is both view-created and visible.
 * onCreateView caches mRoot, then calls initView on the content view every time. The lazy-load
 * flag is armed there and consumed by whichever of setUserVisibleHint or onResume first sees the
 * fragment visible. The fragment also shows a loading dialog only while the host is alive,
 * releases that dialog and the view binding in onDestroyView, and forwards page start and end
 * events with mPageId.
 */
package com.sina.weibocamera.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.bugtags.library.Bugtags;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    private LoadingDialog mProgressDialog;
    protected Context mContext;

    /**
     * Root returned to the framework: the content view itself, or the RelativeLayout that wraps
     * the content and the error view.
     */
    protected View mRoot;

    /**
     * Subclass content view passed to initView; it differs from mRoot only when an error view
     * wraps it.
     */
    protected View mContentView;

    /**
     * Set by subclasses after binding views; unbound in onDestroyView when non-null.
     */
    protected Unbinder mUnbinder;

    /**
     * True from each onCreateView until onLazyLoad fires, so a recreated view triggers onLazyLoad
     * again.
     */
    private boolean mIsInit;
    private boolean mIsDestroyed;

    protected boolean mViewIsCreated;

    protected ErrorView mErrorView;
    protected String mPageId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // For any other host, mActivity stays null, which keeps canShowDialog false.
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);

    public abstract void initView(View view);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsInit = true;
        mIsDestroyed = false;
        if (mRoot == null) {
            // Runs only while mRoot is null, so createView is called once per fragment instance
            // even when the view is destroyed and recreated.
            View contentView = createView(inflater, container, savedInstanceState);
            mRoot = contentView;
            if (hasErrorView()) {
                // Wrap the content and the error view in one layout so the error view can overlay it
                mErrorView = new ErrorView(getContext());
                mErrorView.setContentView(contentView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout relayout = new RelativeLayout(getContext());
                relayout.addView(contentView, params);
                relayout.addView(mErrorView, params);
                mRoot = relayout;
            }
            mContentView = contentView;
        } else {
            // Reuse the cached root view, detaching it from its previous parent
            ViewGroup group = (ViewGroup) mRoot.getParent();
            if (group != null) {
                group.removeView(mRoot);
            }
            if (mContentView == null) {
                mContentView = mRoot;
            }
        }

        // Also called on reuse, with the same content view, so initView must tolerate running
        // again on views it already set up.
        initView(mContentView);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewIsCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a pager sets the hint to true before the view exists; mIsInit is still false,
        // so nothing runs here, and onResume later fires onLazyLoad once.
        if (isVisibleToUser && mIsInit) {
            mIsInit = false;
            onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && mIsInit) {
            mIsInit = false;
            onLazyLoad();
        }

        Bugtags.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog before the view goes away; mIsDestroyed then reports true until the
        // next onCreateView.
        dismissProgressDialog();
        mIsDestroyed = true;
        mViewIsCreated = false;
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    /**
     * Return true to have onCreateView wrap the content and an ErrorView in a full-size
     * RelativeLayout.
     */
    protected boolean hasErrorView() {
        return false;
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void onLazyLoad() {
    }

    public void onPageStart() {
        DataCollectionManager.onPageStart(mPageId);
    }

    public void onPageEnd() {
        DataCollectionManager.onPageEnd(mPageId);
    }

    protected boolean isDestroy() {
        return mIsDestroyed;
    }
    protected boolean canShowDialog() {
        // Requires the fragment to be attached and its BaseActivity host to be neither finishing
        // nor destroyed; a null mActivity makes the whole check false.
        return isAdded() && !isDetached() && mActivity != null && !mActivity.isFinishing() &&
                !mActivity.isDestroy();
    }
    protected void showProgressDialog(int id) {
        showProgressDialog(getString(id));
    }
    protected void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }
    /**
     * Nothing is shown when canShowDialog fails; touching outside never cancels, while cancelable
     * decides whether back cancels.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (canShowDialog()) {
            mProgressDialog = new LoadingDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a later call starts with no dialog
        // reference.
        mProgressDialog = null;
    }
}
