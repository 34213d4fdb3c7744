/*
 * Gson model of a login response: the session id and the logged-in user.
 */
package com.sina.weibocamera.common.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class LoginInfo {

    @SerializedName("session_id")
    public String sessionId;

    public User user;

}
