/*
 * Feedback request parameters carrying content; the constructor puts it without setting mContent,
 * so getContent returns null until setContent is called.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 用户反馈请求参数
 */
public class PostFeedBack extends RequestParams {
    private String mContent;

    public PostFeedBack(String content) {
        put("content", content);
    }

    public String getContent() {
        return this.mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
        put("content", this.mContent);
    }
}
