/*
 * Wraps one item view for list and pager adapters. The constructors either inflate a layout with
 * no parent or take a ready view, then record the fragment, the view's context and, if that
 * context is an Activity, the activity. They then fill @InjectView fields and only afterwards call
 * onInitiateViews, so that hook can use the injected fields. initView, updateView and onDestory
 * are empty hooks for subclasses. A null view leaves every field unset and skips both steps.
 */
package com.sina.weibocamera.utils.speeder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.weibocamera.utils.DelayedHandler;

import java.util.Objects;

public abstract class BViewHolder {

    private DelayedHandler pHander;

    protected final String TAG = getClass().getSimpleName();

    private Fragment pFragment;

    private View pRootView;

    protected Context pContext;

    private Activity pActivity;

    public BViewHolder(Context context, int layoutResId) {
        this(LayoutInflater.from(context).inflate(layoutResId, null), null);
    }

    public BViewHolder(Context context, int layoutResId, Fragment fragment) {
        this(LayoutInflater.from(context).inflate(layoutResId, null), fragment);
    }

    public BViewHolder(View view) {
        this(view, null);
    }

    public BViewHolder(View view, Fragment fragment) {
        if (view != null) {
            pFragment = fragment;
            pRootView = view;
            pContext = pRootView.getContext();
            if (pContext instanceof Activity) {
                pActivity = (Activity)pContext;
            }
            // The holder itself owns the annotated fields, and lookups run inside its root view.
            injectViews();
            onInitiateViews();
        }
    }

    public Activity getActivity() {
        return pActivity;
    }

    public Context getContext() {
        return pContext;
    }

    public Fragment getFragment() {
        return pFragment;
    }

    public DelayedHandler getHandler() {
        // Created on first use and then reused for the holder's lifetime.
        if (pHander == null) {
            pHander = new DelayedHandler();
        }
        return pHander;
    }

    public Resources getResources() {
        return getContext() == null ? null : getContext().getResources();
    }

    public View getRootView() {
        return pRootView;
    }

    public void hideView() {
        // GONE also frees the space the view took in its parent layout.
        pRootView.setVisibility(View.GONE);
    }

    public void initView(Objects data) {
    }

    protected void injectViews() {
        Injector.get(this, getRootView()).inject();
    }

    public boolean isVisiable() {
        // A holder without a root view counts as not visible.
        return pRootView != null && pRootView.getVisibility() == View.VISIBLE;
    }

    public void onDestory() {
    }

    protected void onInitiateViews() {
    }

    public void showView() {
        pRootView.setVisibility(View.VISIBLE);
    }

    public void updateView(Object item, int position) {
    }

}
