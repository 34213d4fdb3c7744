/*
 * Holds the logged-in state in two static fields: the app's LoginInfo, whose user field decides
 * whether someone is logged in, and the Weibo access token string. Both are read back from
 * preferences as JSON when the class first loads. saveSession replaces them in memory at once and
 * then writes them to preferences through a BackgroundTask. logout is saveSession with nulls plus
 * a LOGOUT event on the event bus.
 */
package com.sina.weibocamera.common.manager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.PreferenceUtil2;
import com.sina.weibocamera.common.util.async.BackgroundTask;
import com.sina.weibocamera.common.util.json.JsonUtils;

public class UserSession {
    private static String accessToken = null;
    private static LoginInfo loginInfo = null;

    static {
        Oauth2AccessToken token = loadWeiboToken();
        // An expired or unreadable token leaves accessToken null while loginInfo is still
        // restored, so isLoggedIn can be true without a token.
        if (token != null && token.isSessionValid()) {
            accessToken = token.getToken();
        }
        loginInfo = loadLoginInfo();
    }

    public static boolean isLoggedIn() {
        return loginInfo != null && loginInfo.user != null;
    }

    public static User getCurrentUser() {
        return loginInfo != null ? loginInfo.user : null;
    }

    public static String getCurrentUserId() {
        // Returns an empty string rather than null when nobody is logged in.
        return loginInfo != null && loginInfo.user != null ? loginInfo.user.id : "";
    }

    public static String getSessionId() {
        return loginInfo != null ? loginInfo.sessionId : null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void logout() {
        saveSession(null, null);

        EventBusUtils.postEvent(new LoginEvent(LoginEvent.LoginState.LOGOUT));
    }

    public static void saveSession(final LoginInfo loginInfo, final Oauth2AccessToken token) {
        UserSession.loginInfo = loginInfo;
        if (token == null) {
            UserSession.accessToken = null;
        } else {
            UserSession.accessToken = token.getToken();
        }

        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                PreferenceUtil2.putString("prefer_login_info", JsonUtils.toJson(loginInfo));
                if (token != null) {
                    // Clears the bundle on the caller's token object before it is serialized.
                    token.setBundle(null);
                }
                PreferenceUtil2.putString("prefer_weibo_token", JsonUtils.toJson(token));
            }
        }.run();
    }

    private static LoginInfo loadLoginInfo() {
        return JsonUtils.fromJson(PreferenceUtil2.getString("prefer_login_info"), LoginInfo.class);
    }

    private static Oauth2AccessToken loadWeiboToken() {
        return JsonUtils.fromJson(PreferenceUtil2.getString("prefer_weibo_token"), Oauth2AccessToken.class);
    }

    public static boolean isCurrentUser(User user) {
        // Relies on User.equals; a null user is never the current user.
        return user != null && user.equals(getCurrentUser());
    }
}
