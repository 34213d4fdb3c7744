/*
 * Paged request parameters for the attention list, preset to since_id "0" and count 20; the
 * setters write those same two keys.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取关注人列表接口
 */
public class GetAttentionParams extends RequestParams {

    public GetAttentionParams(){ setSinceId("0");setPageCount(20);}

    public void setSinceId(String value){ put("since_id", value);}

    public void setPageCount(int value){ put("count", value);}

}
