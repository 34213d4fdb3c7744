/*
 * Collects the parameters for one upload part: the session access token, the upload id, the part
 * number and that part's check value.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.common.manager.UserSession;
import com.garlavik.library.network.request.params.RequestParams;

public class GetMediaUploadParam extends RequestParams{
    public GetMediaUploadParam(String uploadId, int partNumber, String sliceCheck) {
        put("access_token", UserSession.getAccessToken());
        put("uploadId", uploadId);
        put("partNumber", partNumber);
        put("sliceCheck", sliceCheck);
    }
}
