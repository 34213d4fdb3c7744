/*
 * Collects the request parameters for a media upload: the session's access token and user id, the
 * caller's name, check value, length, text, visibility, cu and ua, and a fixed source key.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.common.manager.UserSession;
import com.garlavik.library.network.request.params.RequestParams;

public class GetMediaInitParams extends RequestParams {
    public GetMediaInitParams(String name, String check, long len, String text, int visible, String cu, String ua) {
        put("access_token", UserSession.getAccessToken());
        put("name", name);
        put("check", check);
        put("length", len);
        put("uid", UserSession.getCurrentUserId());
        put("text", text);
        put("visible", visible);
        put("cu", cu);
        put("ua", ua);
        put("source", "YOUR_APP_KEY");
    }
}
