package com.sina.weibocamera.common.network.request;

import android.arch.lifecycle.c_2;
import android.arch.lifecycle.d_2;
import android.arch.lifecycle.e_2;
import android.arch.lifecycle.j;

import io.a.h.a_2;

/**
 * data 是Map,根据key取值使用
 */
public abstract class HttpResultSubscriberExt<T> extends a_2<MapResult<T>> implements d_2, ErrorCallback {

    private final String key;

    /**
     * key selects the entry taken from the response's data map and is fixed for this subscriber.
     */
    public HttpResultSubscriberExt(e_2 provider, String key) {
        // With a null provider nothing is registered on a lifecycle.
        if (provider != null) {
            provider.getLifecycle().a(this);
        }
        this.key = key;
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
     * A missing key passes null to onSuccess. A response with no "data" leaves result.data null,
     * and get then throws NullPointerException.
     */
    @Override
    public void b(MapResult<T> result) {
        if (isSuccess(result)) {
            this.onSuccess(result.data.get(key));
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

    protected abstract void onSuccess(T result);

    public boolean isSuccess(BaseResult result) {
        return ResultHandler.handleResult(this, result);
    }

    public void dispatchError(Throwable e) {
        ResultHandler.handleError(this, e);
    }
}
