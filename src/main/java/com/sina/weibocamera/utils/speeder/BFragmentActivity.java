/*
 * FragmentActivity base with the same helper wiring as BActivity: onCreate creates a
 * ControllerHelper and a PageDataHolder from the saved state, and lifecycle overrides pass each
 * event on after super. onDestroy shuts the helper down first and clears it. getModel creates and
 * wires a BModel on first use. Here the waiting dialog methods and getRootView are protected. A
 * new intent refreshes the page data by parsing its extras into the existing holder, or by
 * building a holder when there is none.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sina.weibocamera.ui.activity.BaseFragmentActivity;
import com.sina.weibocamera.utils.LogUtils;

import org.json.JSONObject;

public abstract class BFragmentActivity extends BaseFragmentActivity implements
        BModel.IModelCallback {

    protected ControllerHelper mHelper;

    public String TAG = this.getClass().getSimpleName();

    protected void onPrepaingWatingDialog(Dialog dialog) {
        ;
    }

    protected BModel createModel() {
        return new BModel(this);
    }

    public void dismissProgressBar() {
        if (null != mHelper) {
            mHelper.dismissProgressBar();
        }
    }

    protected void dismissWaitingDialog() {
        if (null != mHelper) {
            mHelper.dismissWaitingDialog();
        }
    }

    public Handler getHandler() {
        // Unguarded: valid only between onCreate and onDestroy.
        return mHelper.getHandler();
    }

    /**
     * When the helper is null the model is built but neither stored nor wired, so each call gives
     * a different instance. With a helper, the stored model is created once through setModel.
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

    protected View getRootView() {
        // Unguarded like getHandler; throws NullPointerException once onDestroy has cleared the
        // helper.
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
        // A null saved state on first launch still builds a holder. The fragment slot of the
        // holder is null for activities.
        mHelper = new ControllerHelper(this, Activity.class);
        mHelper.mPageData = new PageDataHolder(savedInstanceState, this, null,
                isUseIntentRestoreState());
    }

    @Override
    protected void onDestroy() {
        // The helper is shut down before super and then nulled. From then on, request callbacks
        // and progress or waiting calls are ignored.
        mHelper.onDestroy();
        mHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mHelper.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Reuses the holder when present by parsing the new extras into it. Otherwise it builds
        // one, as onCreate does.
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
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    protected void setContentViewCacheRootView(int layoutResID) {
        mHelper.setContentViewCacheRootView(layoutResID);
    }

    /**
     * The callback and the UI handler are set before the model is stored. This needs the helper,
     * since getHandler reads it. Storing null makes getModel create a fresh model next time.
     */
    public void setModel(BModel model) {
        if (model != null) {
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

    protected void showWaitingDialog() {
        if (null != mHelper) {
            mHelper.showWaitingDialog();
        }
    }
}
