/*
 * Camera API request with no call-specific parameters: the GET bundle is empty and no POST bundle
 * is produced.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class GetUnreadNumParam extends RequestParam {

    public GetUnreadNumParam(Context mContext) {
        super(mContext);
    }

    @Override
    protected Bundle createGetRequestBundle() {
        return new Bundle();
    }

    @Override
    protected Bundle createPostRequestBundle() {
        return null;
    }

    @Override
    protected boolean isCameraApi() {
        return true;
    }
}
