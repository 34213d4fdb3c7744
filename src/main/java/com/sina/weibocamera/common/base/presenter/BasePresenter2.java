/*
 * Base for presenters holding a BaseActivity and a model given at construction; every lifecycle
 * and activity-result hook is empty, so subclasses override only those they need.
 */
package com.sina.weibocamera.common.base.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.common.base.BaseActivity;

public abstract class BasePresenter2<T extends PresenterModel> {
    protected BaseActivity activity;
    protected T model;

    public BasePresenter2(BaseActivity activity, T model) {
        this.activity = activity;
        this.model = model;
    }
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
