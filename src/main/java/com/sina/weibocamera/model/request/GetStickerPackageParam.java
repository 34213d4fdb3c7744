/*
 * Request parameters for one sticker package's info, carrying its id under the key pkgid.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * 获取贴纸组信息参数
 */
public class GetStickerPackageParam extends RequestParams {

    public GetStickerPackageParam(String pkgId) {
        put("pkgid", pkgId);
    }
}
