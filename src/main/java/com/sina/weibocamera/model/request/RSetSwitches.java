/*
 * Request that sets the four message switches comment, like, at and fans. Each is passed as a
 * string, in that order, to build.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：设置消息开关
 */
public class RSetSwitches extends BRequest {

    public String comment;
    public String like;
    public String at;
    public String fans;

    public static RSetSwitches build(
            String comment,
            String like,
            String at,
            String fans) {
        RSetSwitches r = new RSetSwitches();
        r.comment = comment;
        r.like = like;
        r.at = at;
        r.fans = fans;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/message/set";
    }

    /**
     * Joins the four values in a fixed order so each combination gets its own key. For example,
     * "1", "0", "1", "1" gives base + "/1/0/1/1". Because the fields are public, changing one
     * after build also changes the key.
     */
    @Override
    public String getKey() {
        return super.getKey()
                + "/" + comment
                + "/" + like
                + "/" + at
                + "/" + fans;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
