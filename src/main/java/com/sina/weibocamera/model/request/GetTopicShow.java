/*
 * Builds topic show parameters from topic id and title, sending the int argument under the rcmdusr
 * key.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class GetTopicShow extends RequestParams {

    public GetTopicShow(String topicId, String title, int type) {
        put("topic_id", topicId);
        put("title", title);
        put("rcmdusr", type);
    }
}
