package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.c_2;
import android.arch.lifecycle.d_2;
import android.arch.lifecycle.e_2;
import android.arch.lifecycle.j;

import io.a.h.a_2;

public abstract class HttpResultSubscriber<T> extends a_2<DataResult<T>> implements d_2, ErrorCallback {

    /**
     * With a null provider nothing is registered on a lifecycle.
     */
    public HttpResultSubscriber(e_2 provider) {
        if (provider != null) {
            provider.getLifecycle().a(this);
        }
    }

    @Override
    public void c_() {

    }

    @j(a = c_2.a_2.ON_DESTROY)
    public void onDestroy() {
        if (!e_()) {
            a();
        }
    }

    /**
     * onSuccess runs only for codes 0 and 8; any other code has already gone to onError through
     * ResultHandler. A response without "data" passes null.
     */
    @Override
    public void b(DataResult<T> result) {
        if (isSuccess(result)) {
            this.onSuccess(result.data);
        }
    }

    @Override
    public void a(Throwable e) {
        dispatchError(e);
    }

    @Override
    public void onError(ApiException e) {
        showError(e);
    }

    /**
     * Returns whether a toast was shown; override to change or suppress the error display.
     */
    protected boolean showError(ApiException e) {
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
