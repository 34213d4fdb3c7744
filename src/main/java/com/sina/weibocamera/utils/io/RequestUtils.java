package com.sina.weibocamera.utils.io;

import android.os.Bundle;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.controller.api.RequestBuilder;

/**
 * Request helpers of the older API layer.
 */
public class RequestUtils {

    /** The url with the bundle's values as its query, as the request sends it. */
    public static String getUrlWithParams(String url, Bundle params) {
        RequestParams rp = new RequestParams();
        if (params != null) {
            for (String key : params.keySet()) {
                rp.put(key, params.get(key));
            }
        }
        return RequestBuilder.buildUrl(url, rp);
    }
}
