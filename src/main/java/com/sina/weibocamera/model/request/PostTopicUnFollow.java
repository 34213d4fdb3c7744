/*
 * Request parameters for unfollowing a topic; topic_id is the only value put.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class PostTopicUnFollow extends RequestParams {

    public PostTopicUnFollow(String topicId) {
        put("topic_id", topicId);
    }
}
