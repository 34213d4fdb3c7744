/*
 * Unfollow request parameters that send the user's id as ouid and keep the user in a public field;
 * a null user throws NullPointerException.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.model.json.JsonUser;

/**
 * 取消关注参数
 */
public class PostDelFollowParams extends RequestParams {

    public JsonUser mJsonUser;

    public PostDelFollowParams(JsonUser jsonUser) {
        mJsonUser = jsonUser;
        put("ouid", mJsonUser.getId());
    }
}
