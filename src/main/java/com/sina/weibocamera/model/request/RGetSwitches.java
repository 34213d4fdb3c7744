/*
 * Parameterless request for the message switch settings, parsed as JsonSwitches. getKey is not
 * overridden, so the key comes entirely from BRequest.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonSwitches;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：获取消息开关
 */
public class RGetSwitches extends BRequest {

    public static RGetSwitches build() {
        return new RGetSwitches();
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/message/get";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return JsonSwitches.class;
    }
}
