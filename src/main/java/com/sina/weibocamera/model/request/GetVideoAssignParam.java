/*
 * Sends a single mdfile value as the only request parameter and also keeps it in a field.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

public class GetVideoAssignParam extends RequestParams {
    private String mdfile;

    public GetVideoAssignParam(String mdfile) {
        this.mdfile = mdfile;
        put("mdfile", mdfile);
    }
}
