/*
 * Request parameters that pass the sIds string unchanged under the key sids.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class GetStickerPackageByIds extends RequestParams {
    public GetStickerPackageByIds(String sIds) {
        put("sids", sIds);
    }

}
