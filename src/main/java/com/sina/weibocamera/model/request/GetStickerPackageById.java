/*
 * Request parameters that carry one sticker package id under the key sid.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取贴纸组
 */
public class GetStickerPackageById extends RequestParams {

    public GetStickerPackageById(String sId){
        put("sid",sId);
    }
}
