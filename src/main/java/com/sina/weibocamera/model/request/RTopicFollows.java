/*
 * Request to follow the topic identified by topic_id, answered by a DSimpleResponse.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 *  TopicFollows：关注话题
 */
public class RTopicFollows extends BRequest {

    public String topic_id;

    public static RTopicFollows build(String topic_id) {
        RTopicFollows r = new RTopicFollows();
        r.topic_id = topic_id;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/topic/follow";
    }

    /**
     * Appends the topic id, so topic "88" gives base + "/88" and a null id gives "/null". Since
     * topic_id is public, a later change also alters the key.
     */
    @Override
    public String getKey() {
        return super.getKey() + "/" + topic_id;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
