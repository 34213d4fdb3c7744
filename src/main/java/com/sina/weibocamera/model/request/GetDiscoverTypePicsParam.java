/*
 * Builds GET parameters for a paged discover query that also sends a category id. The constructor
 * takes no separate category argument and copies tid into ctgid.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class GetDiscoverTypePicsParam extends RequestParam {

    private String tid;
    private String since_id;
    private String count;
    private String ctgid;

    public GetDiscoverTypePicsParam(Context mContext, String tid, String since_id, String count) {
        super(mContext);
        this.tid = tid;
        this.since_id = since_id;
        this.count = count;
        this.ctgid = tid;
    }

    @Override
    protected Bundle createGetRequestBundle() {
        // With tid "5", since_id "0" and count "20", the bundle holds tid=5, since_id=0, count=20
        // and ctgid=5.
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("since_id", since_id);
        bundle.putString("count", count);
        bundle.putString("ctgid", ctgid);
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
