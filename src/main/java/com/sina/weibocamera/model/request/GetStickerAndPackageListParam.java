/*
 * Request parameters that carry one bar id under the key bid.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class GetStickerAndPackageListParam extends RequestParams {

    public GetStickerAndPackageListParam(int barId) {
        put("bid", barId);
    }

}
