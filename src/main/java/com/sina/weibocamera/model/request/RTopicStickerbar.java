/*
 * Request for a topic's sticker bar, answered by DTopicStickerbar. build takes the title first and
 * the topic id second, and both are strings. Swapping the two arguments still compiles.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DTopicStickerbar;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 *
 TopicStickerbar 向服务器获取话题贴纸栏数据
 */
public class RTopicStickerbar extends BRequest {

    private String topicID;
    private String title;


    public static RTopicStickerbar build(String title,String topicID) {
        RTopicStickerbar r = new RTopicStickerbar();
        r.title = title;
        r.topicID = topicID;
        return r;
    }

    @Override
    protected String getGetMethodPath() {
        return "/topic/stickerbar";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DTopicStickerbar.class;
    }


}
