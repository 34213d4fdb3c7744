/*
 * Request that removes a like. It takes the same mid and type arguments as the create request and
 * is answered by a DSimpleResponse.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：取消点赞
 */
public class RLikeDestroy extends BRequest {

    private String mid;
    private String type;

    public static RLikeDestroy build(String mid, String type) {
        RLikeDestroy r = new RLikeDestroy();
        r.mid = mid;
        r.type = type;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/like/destroy";
    }

    /**
     * The key is base + "/" + mid + "/" + type. For example, mid "42" with type "1" gives base +
     * "/42/1", and a null mid is written as "null".
     */
    @Override
    public String getKey() {
        return super.getKey() + "/" + mid + "/" + type;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }
}
