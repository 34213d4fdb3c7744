/*
 * Mirrors the block request for unblocking: build keeps the user and its id, the path differs, and
 * getKey again appends the id to the base key.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RUserUnblock extends BRequest {
    public transient JsonUser mUser;
    private String ouid;

    /**
     * Needs a non-null user, because getId is called on it right away.
     */
    public static RUserUnblock build(JsonUser user) {
        RUserUnblock request = new RUserUnblock();
        request.mUser = user;
        request.ouid = user.getId();
        return request;
    }

    @Override
    public String getGetMethodPath() {
        return "/block/destroy";
    }

    @Override
    public String getKey() {
        // Example: a base key K with ouid "42" yields "K/42", so unblock keys stay distinct per
        // user.
        return super.getKey() + "/" + ouid;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }

}
