/*
 * Unfollow request: sends the target user to /friendships/destroy, keyed by that user's id, and
 * keeps the user object.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RUserDelFollow extends BRequest {

    private String ouid;
    /**
     * Transient, so Java serialization and Gson's defaults skip it; no method here reads it.
     */
    public transient JsonUser mUser;

    /**
     * The user must be non-null; its id becomes ouid and is appended to the key.
     */
    public static RUserDelFollow build(JsonUser user) {
        RUserDelFollow attention = new RUserDelFollow();
        attention.mUser = user;
        attention.ouid = user.getId();
        return attention;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/friendships/destroy";
    }

    @Override
    public String getKey() {
        return super.getKey() + "/" + ouid;
    }
}
