/*
 * Fan-list request parameters for user ouid, preset to since_id "0" and count 20; the setters
 * write the same since_id and count keys for later pages.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取粉丝列表请求参数
 */
public class GetFansParams extends RequestParams {

    public GetFansParams(String ouid){
        put("ouid", ouid);
        setSinceId("0");
        setPageCount(20);
    }

    public void setSinceId(String value){
        put("since_id",value);
    }

    public void setPageCount(int value){
        put("count",value);
    }
}
