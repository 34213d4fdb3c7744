/*
 * Static helpers that the subscribers call to judge a reply's code and to turn stream errors into
 * ApiExceptions sent to their ErrorCallback.
 */
package com.sina.weibocamera.common.network.request;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;

import java.io.IOException;

public abstract class ResultHandler {

    /**
     * Codes 0 and 8 count as success, and code 8 also toasts the server's msg here. Any other code
     * goes to callback.onError through ErrorCode.fromCode; for example, code 9 becomes
     * INVALID_SESSION. Returning false keeps the subscriber's onSuccess from running.
     */
    public static boolean handleResult(ErrorCallback callback, BaseResult result) {
        if (ErrorCode.SUCCESS.code == result.code || ErrorCode.SUCCESS_WITH_MSG.code == result.code) {
            if (ErrorCode.SUCCESS_WITH_MSG.code == result.code) {
                ToastUtils.showToast(result.msg);
            }
            return true;
        }
        callback.onError(new ApiException(result.code, result.msg));
        return false;
    }

    public static void handleError(ErrorCallback callback, Throwable throwable) {
        if (throwable instanceof retrofit2.HttpException) {
            ApiException httpException = new ApiException(ErrorCode.SERVER_EXCEPTION);
            callback.onError(httpException);
        } else if (throwable instanceof IOException) {
            // An I/O failure while a network is available is reported as a server problem; only
            // the absence of any network gives ERROR_NETWORK.
            if (NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                ApiException apiException = new ApiException(ErrorCode.SERVER_EXCEPTION);
                callback.onError(apiException);
            } else {
                ApiException apiException = new ApiException(ErrorCode.ERROR_NETWORK);
                callback.onError(apiException);
            }
        } else if (throwable instanceof ApiException) {
            callback.onError((ApiException) throwable);
        } else {
            callback.onError(new ApiException(ErrorCode.UNKNOWN));
        }
    }
}
