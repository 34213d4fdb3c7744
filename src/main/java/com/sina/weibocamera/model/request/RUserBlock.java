/*
 * Describes a block-user request. build keeps both the user object and its id, and getKey extends
 * the base key with that id.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RUserBlock extends BRequest {

    /**
     * Marked transient, so Java serialization skips it; it keeps the whole user for callers, while
     * only ouid feeds the key.
     */
    public transient JsonUser mUser;
    private String ouid;

    public static RUserBlock build(JsonUser user) {
        RUserBlock request = new RUserBlock();
        request.mUser = user;
        request.ouid = user.getId();
        return request;
    }

    @Override
    public String getGetMethodPath() {
        return "/block/create";
    }

    @Override
    public String getKey() {
        // Example: a base key K with ouid "42" gives "K/42", so block requests for different users
        // get different keys.
        return super.getKey() + "/" + ouid;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
