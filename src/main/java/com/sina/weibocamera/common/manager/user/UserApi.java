/*
 * Retrofit interface for the user endpoints. Each method returns a Flowable that performs a GET
 * when subscribed, with its arguments as query parameters. login sends the access token and cuid,
 * and reportAction turns every map entry into its own query parameter.
 */
package com.sina.weibocamera.common.manager.user;

import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.DataResult;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserApi {

    /**
     * 用户登录登出
     */

    @GET("user/login")
    Flowable<DataResult<LoginInfo>> login(@Query("access_token") String token,
                                   @Query("cuid") String cuid);

    @GET("user/logout")
    Flowable<BaseResult> logout();

    /**
     * 上报用户行为
     */
    @GET("report/action")
    Flowable<BaseResult> reportAction(@QueryMap Map<String, String> feedRequest);

}
