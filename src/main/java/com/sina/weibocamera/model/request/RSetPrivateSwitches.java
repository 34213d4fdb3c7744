/*
 * Request that sets the privacy switches is_photo_show and is_allow_comment, passed to build as
 * strings in that order. The fields are public, so they can also be changed after build. getKey is
 * not overridden.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：设置隐私开关
 */
public class RSetPrivateSwitches extends BRequest {

    public String is_photo_show;
    public String is_allow_comment;

    public static RSetPrivateSwitches build(
            String is_photo_show,
            String is_allow_comment) {
        RSetPrivateSwitches r = new RSetPrivateSwitches();
        r.is_photo_show = is_photo_show;
        r.is_allow_comment = is_allow_comment;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/private/set";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
