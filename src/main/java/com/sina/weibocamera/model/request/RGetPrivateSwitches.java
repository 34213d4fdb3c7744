/*
 * Parameterless request for the privacy switch settings. The answer is parsed as JsonSwitches, the
 * same response type used for the message switches.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonSwitches;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：获取隐私设置开关
 */
public class RGetPrivateSwitches extends BRequest {

    public static RGetPrivateSwitches build() {
        return new RGetPrivateSwitches();
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/private/get";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return JsonSwitches.class;
    }
}
