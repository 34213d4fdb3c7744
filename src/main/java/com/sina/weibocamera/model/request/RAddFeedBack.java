/*
 * Request that submits feedback text. The text can be set only through the static build factory,
 * since the field is private and has no setter.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RAddFeedBack extends BRequest {

    private String content;

    public static RAddFeedBack build(String content) {
        RAddFeedBack r = new RAddFeedBack();
        r.content = content;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/feedback";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
