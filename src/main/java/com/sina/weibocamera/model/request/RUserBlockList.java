/*
 * Describes a request for the blocked-user list, with a fixed path, a response type to parse into
 * and a cache policy override.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RUserBlockList extends BRequest {

    public static RUserBlockList build() {
        return new RUserBlockList();
    }

    @Override
    protected int getCachePolicy() {
        // Replaces the base class cache policy with the value 3; what that value selects is
        // decided by the base class.
        return 3;
    }

    @Override
    public String getGetMethodPath() {
        return "/user/blocks";
    }


    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DUserBlockList.class;
    }
}
