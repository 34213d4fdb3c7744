/*
 * Request parameters for following a topic, carrying only its topic_id.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class PostTopicFollow extends RequestParams {

    public PostTopicFollow(String topicId) {
        put("topic_id", topicId);
    }
}
