package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 消息列表
 */
public class GetMessageSet extends RequestParams {
}
