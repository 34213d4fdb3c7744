/*
 * Request parameters for listing sticker packages, passing cid unchanged.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取贴纸下面的贴纸组参数
 */
public class GetStickerPackageListParam extends RequestParams{

    public GetStickerPackageListParam(String cid){
        put("cid",cid);
    }
}
