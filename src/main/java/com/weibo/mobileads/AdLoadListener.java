/*
 * Callback contract reporting whether an ad load succeeded, or failed with an error code.
 */
package com.weibo.mobileads;

import com.weibo.mobileads.model.RequestParams;

public interface AdLoadListener {
    void onSuccess();

    void onFailure(RequestParams.ErrorCode errorCode);
}
