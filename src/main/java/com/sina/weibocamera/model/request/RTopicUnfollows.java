/*
 * Describes a topic unfollow request for the base request type. build stores the given mcid as the
 * topic id. The overrides supply a fixed path and the simple response class that the reply is
 * parsed into.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RTopicUnfollows extends BRequest {

    private String topic_id;

    public static RTopicUnfollows build(String mcid) {
        RTopicUnfollows request = new RTopicUnfollows();
        request.topic_id = mcid;
        return request;
    }

    @Override
    public String getGetMethodPath() {
        return "/topic/unfollow";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
