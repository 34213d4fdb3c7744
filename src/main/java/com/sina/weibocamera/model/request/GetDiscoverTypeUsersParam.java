/*
 * Builds GET parameters for a paged discover query from tid, since_id and count. Unlike the data
 * and pics variants, since_id has a setter, so one instance can be pointed at a later page.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class GetDiscoverTypeUsersParam extends RequestParam {

    private String tid;
    private String since_id;
    private String count;

    public GetDiscoverTypeUsersParam(Context mContext, String tid, String since_id, String count) {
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

    /**
     * The new value is used the next time the GET bundle is built, because that bundle is created
     * fresh on every call.
     */
    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }
}
