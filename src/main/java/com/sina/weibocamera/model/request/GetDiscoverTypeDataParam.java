/*
 * Builds the GET parameters for a paged discover query. The constructor's tid, since_id and count
 * are copied unchanged into the keys "tid", "since_id" and "count". No POST bundle is produced,
 * and the private fields have no setters, so the values are fixed at construction.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class GetDiscoverTypeDataParam extends RequestParam {

    private String tid;
    private String since_id;
    private String count;

    public GetDiscoverTypeDataParam(Context mContext, String tid, String since_id, String count) {
        super(mContext);
        this.tid = tid;
        this.since_id = since_id;
        this.count = count;
    }

    @Override
    protected Bundle createGetRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("since_id", since_id);
        bundle.putString("count", count);
        return bundle;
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
