/*
 * Follow request parameters that send the user's id as ouid and keep the user in a public field; a
 * null user throws NullPointerException.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.model.json.JsonUser;

/**
 * 添加关注
 */
public class PostAddFollowParams extends RequestParams {

    public JsonUser mJsonUser;

    public PostAddFollowParams(JsonUser user) {
        mJsonUser = user;
        put("ouid", mJsonUser.getId());
    }

}
