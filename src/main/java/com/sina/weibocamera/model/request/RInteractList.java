/*
 * Request for the interaction notice list at /notice/list, parsed into a DInteractList and using
 * cache policy 3.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DInteractList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RInteractList extends BRequest {

    public static RInteractList build() {
        return new RInteractList();
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DInteractList.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/notice/list";
    }

    /**
     * Adds nothing to the base key, so the key is whatever the base class builds.
     */
    @Override
    public String getKey() {
        return super.getKey();
    }

    /**
     * Returns the same policy value as RMessageList.
     */
    @Override
    protected int getCachePolicy() {
        return 3;
    }
}
