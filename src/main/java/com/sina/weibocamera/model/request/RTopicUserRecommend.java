/*
 * Describes a request for users recommended under a topic. build stores both the topic id and a
 * path, and getGetMethodPath returns that stored path, so one class can serve more than one
 * endpoint.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.BTopicUserRecommend;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RTopicUserRecommend extends BRequest {

    /**
     * Default path for an instance made without build; build always overwrites it, even with null
     * when null is passed in.
     */
    private String requestURL = "/topic/user/recommends";
    private String topic_id;

    public static RTopicUserRecommend build(String topic_id, String requestURL) {
        RTopicUserRecommend request = new RTopicUserRecommend();
        request.topic_id = topic_id;
        request.requestURL = requestURL;
        return request;
    }

    @Override
    public String getGetMethodPath() {
        return requestURL;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return BTopicUserRecommend.class;
    }
}
