package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.c_2;
import android.arch.lifecycle.d_2;
import android.arch.lifecycle.e_2;
import android.arch.lifecycle.j;

import io.a.h.a_2;

public abstract class ResultSubscriber extends a_2<BaseResult> implements d_2, ErrorCallback {

    /**
     * Built with a null provider, so it is bound to no lifecycle. Its b and a do nothing, so
     * results and errors are dropped with no toast and no ResultHandler call.
     */
    public static ResultSubscriber emptySubscriber() {
        return new ResultSubscriber(null) {
            @Override
            public void b(BaseResult result) {

            }

            @Override
            public void a(Throwable e) {

            }

            @Override
            protected void onSuccess(BaseResult result) {

            }
        };
    }

    public ResultSubscriber(e_2 provider) {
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
     * The whole BaseResult is passed on, since there is no data field to unwrap.
     */
    @Override
    public void b(BaseResult result) {
        if (checkResult(result)) {
            this.onSuccess(result);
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

    protected boolean showError(ApiException e) {
        return ErrorCode.handleErrorToast(e.error);
    }

    protected abstract void onSuccess(BaseResult result);

    public void dispatchError(Throwable e) {
        ResultHandler.handleError(this, e);
    }

    /**
     * Returns true for codes 0 and 8; otherwise onError has already been called.
     */
    public boolean checkResult(BaseResult result) {
        return ResultHandler.handleResult(this, result);
    }
}
