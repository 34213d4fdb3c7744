/*
 * Request parameters that start at offset "0" and ask for Integer.MAX_VALUE items, 2147483647, so
 * the whole list is requested as one page.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 免费领取滤镜接口参数
 */
public class GetMirrorsParams extends RequestParams {
    public GetMirrorsParams() {
        setOffset("0");
        setPageCount(Integer.MAX_VALUE);
    }

    public void setOffset(String value){
        put("offset",value);
    }

    public void setPageCount(int value){
        put("count",value);
    }
}
