/*
 * Request parameters that carry a single filter id under the key id.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * Desc: 获取滤镜
 */
public class GetFilterById extends RequestParams {

    public GetFilterById(int filterId){
        put("id", filterId);
    }
}
