/*
 * Support-library Fragment base that hands lifecycle events and model request callbacks to a
 * ControllerHelper created in onCreate. The helper's PageDataHolder gets both the host activity
 * and this fragment. The model is created lazily by getModel and wired back to this fragment.
 * onDestroyView is also passed on to the helper, after super. onDestroy shuts the helper down
 * before super and clears it, after which request callbacks and the progress or waiting calls do
 * nothing.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.utils.ApiConstants;

import org.json.JSONObject;

public abstract class BFragment extends BaseFragment implements BModel.IModelCallback {

    protected static final boolean DEBUG = ApiConstants.DEBUG;

    protected ControllerHelper mHelper;

    public String TAG = this.getClass().getSimpleName();

    protected void onParsingBundle(Bundle savedInstanceState) {
    }

    protected void onPrepaingWatingDialog(Dialog dialog) {
        ;
    }

    protected BModel createModel() {
        // The model is bound to the host activity rather than the fragment, so it must be created
        // while the fragment is attached.
        return new BModel(getActivity());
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

    public Handler getHandler() {
        // Not guarded: throws NullPointerException before onCreate or after onDestroy.
        return mHelper.getHandler();
    }

    /**
     * Without a helper, a fresh unstored model is returned on every call. Otherwise the model is
     * created once, wired, and reused.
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

    protected void injectViews(View layout) {
        Injector.get(this, layout).inject();
    }

    protected boolean isUseIntentRestoreState() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.class is passed where the activity bases pass Activity.class.
        mHelper = new ControllerHelper(this, Fragment.class);
        // Unlike the activity bases, this fragment is passed in as the second owner of the page
        // data.
        mHelper.mPageData = new PageDataHolder(savedInstanceState, getActivity(),
                this, isUseIntentRestoreState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Teardown runs before super and the field is then cleared, so late request callbacks hit
        // the null checks.
        mHelper.onDestroy();
        mHelper = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroyView comes before onDestroy, so the helper is still present here.
        mHelper.onDestroyView();
    }

    @Override
    public void onPause() {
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
    public void onResume() {
        super.onResume();
        mHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    /**
     * Requires a live helper, because getHandler dereferences it. A null model clears the stored
     * one, so getModel rebuilds it.
     */
    public void setModel(BModel model) {
        if (model != null) {
            model.setCallback(this);
            model.setUIHandler(getHandler());
        }
        mHelper.mModel = model;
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
