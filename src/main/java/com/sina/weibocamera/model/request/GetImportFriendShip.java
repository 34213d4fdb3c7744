/*
 * Request parameters for importing friend relations, sending need_follow as 1 when true and 0 when
 * false.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;

/**
 * Desc: 导入好友关注
 */
public class GetImportFriendShip extends RequestParams {
    public GetImportFriendShip(boolean needFollow) {
        put("need_follow", needFollow ? 1 : 0);
    }
}
