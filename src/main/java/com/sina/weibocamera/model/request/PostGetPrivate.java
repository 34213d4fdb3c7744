package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取私信相关信息
 */
public class PostGetPrivate extends RequestParams {

}
