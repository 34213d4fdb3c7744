/*
 * Request parameters for stickers or frames; a binding id of 0 leaves bid out entirely, so the
 * request is sent without it.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取贴纸或相框的参数设置
 */
public class GetStickerOrFrameParam extends RequestParams{

    public GetStickerOrFrameParam(int bindingId){
        if (bindingId != 0) {
            put("bid", bindingId);
        }
    }
}
