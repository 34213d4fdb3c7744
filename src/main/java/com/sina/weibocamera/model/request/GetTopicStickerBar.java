/*
 * Request parameters for a topic's sticker bar, sending topic_id and title exactly as given.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class GetTopicStickerBar extends RequestParams {

    public GetTopicStickerBar(String title, String topicId) {
        put("topic_id", topicId);
        put("title", title);
    }

}
