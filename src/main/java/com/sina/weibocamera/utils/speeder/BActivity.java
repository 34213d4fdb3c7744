/*
 * Activity base that hands lifecycle events and model request callbacks to one ControllerHelper,
 * which holds the page data, the model, the root view and the handler, and shows or hides the
 * progress and waiting UI. onCreate builds the helper and a PageDataHolder from the saved state.
 * The other lifecycle overrides call super first and then the helper, except onDestroy, which
 * shuts the helper down before super and then clears it. Subclasses get a BModel lazily through
 * getModel, wired back to this activity as its callback.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.utils.LogUtils;

import org.json.JSONObject;

public abstract class BActivity extends BaseActivity implements BModel.IModelCallback {

    protected ControllerHelper mHelper;

    protected String TAG = this.getClass().getSimpleName();

    protected void onPrepaingWatingDialog(Dialog dialog) {
        ;
    }

    public void dismissProgressBar() {
        if (null != mHelper) {
            mHelper.dismissProgressBar();
        }
    }

    public void dismissWaitingDialog() {
        if (null != mHelper) {
            mHelper.dismissWaitingDialog();
        }
    }

    /**
     * No null check here, so a call before onCreate or after onDestroy throws
     * NullPointerException.
     */
    protected Handler getHandler() {
        return mHelper.getHandler();
    }

    /**
     * With no helper (before onCreate or after onDestroy), each call returns a new, unwired model
     * that is not stored. Otherwise the first call creates the model and wires it through
     * setModel, and later calls return that same instance.
     */
    public BModel getModel() {
        if (mHelper == null) {
            return createModel();
        }
        if (mHelper.mModel == null) {
            setModel(createModel());
        }
        return mHelper.mModel;
    }

    protected BModel createModel() {
        return new BModel(this);
    }

    public View getRootView() {
        return mHelper.getRootView();
    }

    protected void injectViews() {
        Injector.get(this, this).inject();
    }

    protected boolean isUseIntentRestoreState() {
        return false;
    }

    public void onActionBarLeftButtonClick(View leftButton) {
        this.finish();
    }

    public void onActionBarRightButtonClick(View rightButton) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate ");
        // The Activity.class argument goes with this activity; BFragment passes Fragment.class at
        // the same point.
        mHelper = new ControllerHelper(this, Activity.class);
        // The saved state is null on a first launch. The fragment argument is null because no
        // fragment is involved.
        mHelper.mPageData = new PageDataHolder(savedInstanceState, this, null,
                isUseIntentRestoreState());
    }

    @Override
    protected void onDestroy() {
        // The helper is shut down before super.onDestroy and then set to null. Request callbacks
        // that arrive afterwards fail the null checks and are dropped.
        mHelper.onDestroy();
        mHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No null check on the helper here; onNewIntent is expected between onCreate and
        // onDestroy.
        mHelper.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // An existing holder parses the new extras. Otherwise a holder is built from them, as in
        // onCreate.
        if (mHelper.mPageData == null) {
            mHelper.mPageData = new PageDataHolder(bundle, this, null, isUseIntentRestoreState());
        } else {
            mHelper.mPageData.parseBundle(bundle);
        }
    }

    protected void onParsingBundle(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onParsingBundle");
    }

    protected void onParsingURIIfExits(Bundle savedInstanceState) {
        LogUtils.verbose(TAG, "onParsingURIIfExits");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHelper.onPause();
    }

    @Override
    public void onRequestStart(BRequest request) {
        if (null != mHelper) {
            mHelper.onRequestStart(request);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        if (null != mHelper) {
            mHelper.onResponseError(request, error);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        if (null != mHelper) {
            mHelper.onResponseFailed(request, response);
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        if (null != mHelper) {
            mHelper.onResponseSuccess(request, response);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    protected void setContentViewCacheRootView(int layoutResID) {
        mHelper.setContentViewCacheRootView(layoutResID);
    }

    /**
     * A null model is stored as it is, so the next getModel call creates a new one. This needs
     * onCreate to have run, because getHandler reads the helper.
     */
    public void setModel(BModel model) {
        if (model != null) {
            // Wiring the callback first makes this activity receive the model's request events,
            // which it passes on to the helper.
            model.setCallback(this);
            model.setUIHandler(getHandler());
        }
        mHelper.mModel = model;
    }

    protected void setRootView(View v) {
        mHelper.mRootView = v;
    }

    public void showProgressBar() {
        if (null != mHelper) {
            mHelper.showProgressBar();
        }
    }

    public void showWaitingDialog() {
        if (null != mHelper) {
            mHelper.showWaitingDialog();
        }
    }
}
