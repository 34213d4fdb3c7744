/*
 * Request for a topic's details, carrying topic_id, title and the int rcmdusr. All three are set
 * once by build, because the fields are private and have no setters. getKey is not overridden, and
 * the response is parsed as DTopicShow.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DTopicShow;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：话题详情
 */
public class RTopicShow extends BRequest {

    private String topic_id;
    private String title;
    private int rcmdusr;

    public static RTopicShow build(String topic_id, String title, int rcmdusr) {
        RTopicShow r = new RTopicShow();
        r.topic_id = topic_id;
        r.title = title;
        r.rcmdusr = rcmdusr;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/topic/show";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DTopicShow.class;
    }

}
