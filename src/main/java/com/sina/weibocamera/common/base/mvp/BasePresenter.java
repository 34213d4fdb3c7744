/*
 * Presenter contract tied to the lifecycle library: once added as an observer of a lifecycle,
 * onDestroy runs when that lifecycle reaches its destroy event.
 */
package com.sina.weibocamera.common.base.mvp;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public interface BasePresenter extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
