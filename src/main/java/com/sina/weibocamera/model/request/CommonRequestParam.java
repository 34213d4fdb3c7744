/*
 * Camera API parameters with no call-specific fields: both the GET and the POST bundle are created
 * new and empty each time.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class CommonRequestParam extends RequestParam {

    public CommonRequestParam(Context context) {
        super(context);
    }

    @Override
    protected Bundle createGetRequestBundle() {
        return new Bundle();
    }

    @Override
    protected Bundle createPostRequestBundle() {
        return new Bundle();
    }

    @Override
    protected boolean isCameraApi() {
        return true;
    }
}
