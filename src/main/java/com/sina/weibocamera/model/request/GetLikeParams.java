/*
 * Like-list request parameters for one mid and a type, preset to since_id "0" and count 20; the
 * setters write those keys again for paging or another type.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * Desc: 获取喜欢列表请求参数
 */
public class GetLikeParams extends RequestParams {
    public GetLikeParams(String mId, String type) {
        put("mid", mId);
        setSinceId("0");
        setPageCount(20);
        setType(type);
    }

    public void setSinceId(String value){
        put("since_id", value);
    }

    public void setPageCount(int value){
        put("count", value);
    }

    public void setType(String value){
        put("type", value);
    }
}
