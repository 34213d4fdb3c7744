/*
 * Subscriber for replies without a data payload: onSuccess receives the whole BaseResult once its
 * code passes ResultHandler.handleResult. Failure codes and stream errors reach
 * onError(ApiException) and then ErrorCode.handleErrorToast through showError. If a lifecycle
 * owner is given, the subscriber disposes itself on ON_DESTROY. The emptySubscriber factory gives
 * a subscriber that ignores everything.
 */
package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class ResultSubscriber extends DisposableSubscriber<BaseResult> implements LifecycleObserver, ErrorCallback {

    /**
     * Built with a null provider, so it is bound to no lifecycle. Its onNext and onError do nothing, so
     * results and errors are dropped with no toast and no ResultHandler call.
     */
    public static ResultSubscriber emptySubscriber() {
        return new ResultSubscriber(null) {
            @Override
            public void onNext(BaseResult result) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            protected void onSuccess(BaseResult result) {

            }
        };
    }

    public ResultSubscriber(LifecycleOwner provider) {
        if (provider != null) {
            provider.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Disposing cancels the upstream subscription held by DisposableSubscriber.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!isDisposed()) {
            dispose();
        }
    }

    @Override
    public void onNext(BaseResult result) {
        if (checkResult(result)) {
            this.onSuccess(result);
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

    /**
     * Returns whether a toast was shown; subclasses override it to react to codes for which
     * handleErrorToast shows no toast.
     */
    protected boolean showError(ApiException e) {
        return ErrorCode.handleErrorToast(e.error);
    }

    protected abstract void onSuccess(BaseResult result);

    public void dispatchError(Throwable e) {
        ResultHandler.handleError(this, e);
    }

    public boolean checkResult(BaseResult result) {
        return ResultHandler.handleResult(this, result);
    }
}
