/*
 * Request that adds a like to an item identified by the mid and type given to build. The answer is
 * parsed as DSimpleResponse.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：点赞创建
 */
public class RLikeCreate extends BRequest {

    private String mid;
    private String type;

    public static RLikeCreate build(String mid, String type) {
        RLikeCreate r = new RLikeCreate();
        r.mid = mid;
        r.type = type;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/like/create";
    }

    /**
     * Appends mid and type so each pair gets its own key. For example, mid "42" with type "1"
     * gives base + "/42/1", and a null value appears as the text "null".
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
