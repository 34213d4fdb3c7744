/*
 * Builds the AuthInfo that the partner SDK's sign-in uses from a fixed app key, redirect address
 * and scope, so every caller registers the app with the same values.
 */
package com.sina.weibocamera.common.config;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * The app's registration with the partner SDK.
 */
public class WeiboSdkHelper {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    public static AuthInfo buildAuthInfo(Context context) {
        return new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
    }
}
