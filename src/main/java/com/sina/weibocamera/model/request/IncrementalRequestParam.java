/*
 * Parameters for fetching by cursor. since_id and count go into both the GET and the POST bundle
 * under the same keys, so they are sent whichever method is used. The fields are protected, so
 * subclasses can read or replace them before a bundle is built.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

/**
 * 描述：增量拉取请求
 */

public class IncrementalRequestParam extends RequestParam {

    protected String since_id;
    protected String count;

    public IncrementalRequestParam(Context mContext, String since_id, String count) {
        super(mContext);
        this.since_id = since_id;
        this.count = count;
    }

    @Override
    protected Bundle createGetRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("since_id", since_id);
        bundle.putString("count", count);
        return bundle;
    }

    @Override
    protected Bundle createPostRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("since_id", since_id);
        bundle.putString("count", count);
        return bundle;
    }

    @Override
    protected boolean isCameraApi() {
        return true;
    }
}
