/*
 * Request for the users recommended for a topic, answered by DTopicRecommends. build passes the id
 * through setTopicID, and that public setter lets a caller point an existing instance at another
 * topic. getKey is not overridden.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DTopicRecommends;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：话题推荐用户请求任务
 */
public class RTopicRecommends extends BRequest {

    private String topic_id;

    public static RTopicRecommends build(String topic_id) {
        RTopicRecommends r = new RTopicRecommends();
        r.setTopicID(topic_id);
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/topic/user/recommends";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DTopicRecommends.class;
    }

    public void setTopicID(String topic_id) {
        this.topic_id = topic_id;
    }
}
