/*
 * Keeps the signed-in user's login info and Weibo access token in static fields, with JSON copies
 * in preferences. A static initializer restores both when the class is first used. saveLoginInfo
 * updates the fields and the preferences together, and logout clears them and posts a logout
 * event. The getters read only the in-memory copies.
 */
package com.sina.weibocamera.common.manager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.json.JsonUtil;

public class LoginManager {

	private static final String KEY_WEIBO_TOKEN = "prefer_weibo_token";
	private static final String KEY_LOGIN_INFO = "prefer_login_info";

	private static String sWeiboToken = null;
	private static LoginInfo sLoginInfo = null;

	static {
		Oauth2AccessToken token = getSavedToken();
		// An expired stored token is ignored and leaves sWeiboToken null, while the stored login
		// info is still loaded.
		if (token != null && token.isSessionValid()) {
			sWeiboToken = token.getToken();
		}
		sLoginInfo = getSavedLoginInfo();
	}

	private static LoginInfo getSavedLoginInfo() {
		return JsonUtil.fromJson(PreferenceUtil.getString(KEY_LOGIN_INFO), LoginInfo.class);
	}

	private static Oauth2AccessToken getSavedToken() {
		return JsonUtil.fromJson(PreferenceUtil.getString(KEY_WEIBO_TOKEN), Oauth2AccessToken.class);
	}

	public static String getSession() {
		return sLoginInfo != null ? sLoginInfo.sessionId : null;
	}

	public static User getUser() {
		return sLoginInfo != null ? sLoginInfo.user : null;
	}

	/**
	 * Returns an empty string instead of null when no user is known, unlike getSession and
	 * getUser.
	 */
	public static String getUserId() {
		return sLoginInfo != null && sLoginInfo.user != null ? sLoginInfo.user.id : "";
	}

	public static String getWeiboToken() {
		return sWeiboToken;
	}

	public static boolean hasLogin() {
		return (sLoginInfo != null && sLoginInfo.user != null);
	}

	public static boolean isLoginUser(User user) {
		return user != null && user.equals(getUser());
	}

	public static void logout() {
		// Passing nulls clears both in-memory values and overwrites both stored entries.
		LoginManager.saveLoginInfo(null,null);
		EventBusHelper.post(new LoginEvent(LoginEvent.LoginState.LOGOUT));
	}

	public static void saveLoginInfo(LoginInfo loginInfo, Oauth2AccessToken token) {
		sLoginInfo = loginInfo;
		if (token == null) {
			sWeiboToken = null;
		} else {
			sWeiboToken = token.getToken();
		}
		PreferenceUtil.setString(KEY_LOGIN_INFO, JsonUtil.toJson(loginInfo));
		if(token != null) {
			// Sets the bundle of the caller's token object to null before it is serialised and
			// stored.
			token.setBundle(null);
		}
		PreferenceUtil.setString(KEY_WEIBO_TOKEN, JsonUtil.toJson(token));
	}
}
