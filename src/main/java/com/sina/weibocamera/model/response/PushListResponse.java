/*
 * Paged response carrying Message items in push, plus the inherited cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Message;

import java.util.List;

public class PushListResponse extends BaseListResponse {
    public List<Message> push;
}
