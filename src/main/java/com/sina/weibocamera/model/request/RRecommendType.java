/*
 * Request for the interest-type list at /discovery/interesttype, with the reply parsed into a
 * DTypeList.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DTypeList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RRecommendType extends BRequest {

    private String ouid;

    public static RRecommendType build() {
        return new RRecommendType();
    }

    /**
     * Tells the base request which class to parse the reply into.
     */
    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DTypeList.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/discovery/interesttype";
    }

    @Override
    public String getKey() {
        return super.getKey() + "/" + ouid;
    }
}
