/*
 * Paged response carrying Message items in notices, plus the inherited cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Message;

import java.util.List;

public class NoticeListResponse extends BaseListResponse {
    public List<Message> notices;
}
