/*
 * Extends BaseListResponse with a list of Message objects held in the public field push.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Message;

import java.util.List;

public class MessageListResponse extends BaseListResponse{

    public List<Message> push;
}
