package com.sina.weibocamera.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.sina.weibocamera.utils.speeder.ViewBinders;

/**
 * The binding ButterKnife.bind finds for every subclass of BaseFragment that has no binding of its
 * own: it runs the subclass's $$ViewBinder.
 */
public class BaseFragment_ViewBinding implements Unbinder {
    private final Unbinder mUnbinder;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        mUnbinder = ViewBinders.bind(target, source);
    }

    @Override
    public void unbind() {
        mUnbinder.unbind();
    }
}
