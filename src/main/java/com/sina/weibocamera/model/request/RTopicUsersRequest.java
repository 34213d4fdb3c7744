/*
 * Holds the parameters for a paged query of a topic's users and hands them to the base request
 * only as a GET bundle, since the POST bundle is null. A caller can move to the next page with
 * setSince_id and then let the bundle be built again.
 */
package com.sina.weibocamera.model.request;

import android.content.Context;
import android.os.Bundle;

public class RTopicUsersRequest extends RequestParam {
    private String topic_id;
    private String since_id;
    private String count;

    /**
     * @param topic_id 话题id
     * @param since_id 起始id
     * @param count    最多返回的用户数
     */
    public RTopicUsersRequest(Context context, String topic_id, String since_id, String count) {
        super(context);
        this.topic_id = topic_id;
        this.since_id = since_id;
        this.count = count;
    }

    @Override
    protected Bundle createGetRequestBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topic_id);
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
     * since_id is the only field that can change after construction, and the next
     * createGetRequestBundle call puts the new value into a fresh bundle.
     */
    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }

}
