/*
 * Subscriber for MapResult replies that hands onSuccess the single map value under the key given
 * at construction. Code checking, error routing and lifecycle disposal work as in
 * HttpResultSubscriber, except that showError calls ErrorCode.handleErrorToast directly with no
 * onFailed step.
 */
package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * data 是Map,根据key取值使用
 */
public abstract class HttpResultSubscriberExt<T> extends DisposableSubscriber<MapResult<T>> implements LifecycleObserver, ErrorCallback {

    private final String key;

    public HttpResultSubscriberExt(LifecycleOwner provider, String key) {
        if (provider != null) {
            provider.getLifecycle().addObserver(this);
        }
        this.key = key;
    }

    @Override
    public void onComplete() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!isDisposed()) {
            dispose();
        }
    }

    @Override
    public void onNext(MapResult<T> result) {
        if (isSuccess(result)) {
            // A key absent from the map passes null to onSuccess; data itself must be present
            // whenever the code is a success.
            this.onSuccess(result.data.get(key));
        }
    }

    @Override
    public void onError(Throwable e) {
        dispatchError(e);
    }

    @Override
    public void onError(ApiException e) {
        showError(e);
    }

    protected boolean showError(ApiException e) {
        // Returns whether a toast was shown; override it to handle codes for which no toast
        // appears.
        return ErrorCode.handleErrorToast(e.error);
    }

    protected abstract void onSuccess(T result);

    public boolean isSuccess(BaseResult result) {
        return ResultHandler.handleResult(this, result);
    }

    public void dispatchError(Throwable e) {
        ResultHandler.handleError(this, e);
    }
}
