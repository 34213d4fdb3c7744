/*
 * Base subscriber for DataResult replies that unwraps the data for onSuccess and turns each
 * failure into an ApiException toast. A reply is checked by ResultHandler.handleResult. A failure
 * code comes back through onError(ApiException), then showError, onFailed and
 * ErrorCode.handleErrorToast. Stream errors take the same path via ResultHandler.handleError.
 */
package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class HttpResultSubscriber<T> extends DisposableSubscriber<DataResult<T>> implements LifecycleObserver, ErrorCallback {

    public HttpResultSubscriber() {
        this(null);
    }

    /**
     * With a lifecycle owner, the subscriber disposes itself on ON_DESTROY; a null owner leaves
     * disposal to the caller.
     */
    public HttpResultSubscriber(LifecycleOwner provider) {
        if (provider != null) {
            provider.getLifecycle().addObserver(this);
        }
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
    public void onNext(DataResult<T> result) {
        // onSuccess runs only for codes 0 and 8; data is null if the reply carried none.
        if (isSuccess(result)) {
            this.onSuccess(result.data);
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
        return onFailed(e);
    }

    /**
     * The error display under its older name; showError runs it unless overridden.
     */
    protected boolean onFailed(ApiException e) {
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
