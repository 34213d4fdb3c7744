package com.sina.weibocamera.common.manager.user;

import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.DataResult;

import e.c.f;
import e.c.t;
import e.c.u;

import io.a.d_2;

import java.util.Map;

/**
 * Login takes the access token and a cuid. reportAction sends every map entry; BehaviorReporter
 * fills the map with user, bhv and item JSON strings.
 */
public interface UserApi {

    /**
     * 用户登录登出
     */

    @f(a = "user/login")
    d_2<DataResult<LoginInfo>> login(@t(a = "access_token") String token,
                                   @t(a = "cuid") String cuid);

    @f(a = "user/logout")
    d_2<BaseResult> logout();

    /**
     * 上报用户行为
     */
    @f(a = "report/action")
    d_2<BaseResult> reportAction(@u Map<String, String> feedRequest);

}
