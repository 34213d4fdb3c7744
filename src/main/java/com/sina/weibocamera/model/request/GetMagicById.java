/*
 * Request parameters that carry one magic effect id under the key mid.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * Desc: 根据id获取魔法效果
 */
public class GetMagicById extends RequestParams {

    public GetMagicById(int filterId){
        put("mid", filterId);
    }

}
