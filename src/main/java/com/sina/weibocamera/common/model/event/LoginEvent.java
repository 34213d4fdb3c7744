/*
 * Event object carrying a single LoginState, which covers the login outcomes and logout.
 */
package com.sina.weibocamera.common.model.event;

/**
 * 登陆事件
 */

public class LoginEvent {
    public enum LoginState {
        LOGIN_SUCCEED,
        LOGIN_FAILED,
        LOGIN_CANCELED,
        LOGIN_ERROR,

        LOGOUT,
    }

    public LoginState state;

    public LoginEvent(LoginState state) {
        this.state = state;
    }

}
