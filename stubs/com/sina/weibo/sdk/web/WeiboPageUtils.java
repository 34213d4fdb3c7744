/*
 * Stand-in for the partner SDK's page opener, which opens a page in the partner client app. That
 * app is not installed here, so opening a page throws, as the SDK does without it.
 */
package com.sina.weibo.sdk.web;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboPageUtils {
    private WeiboPageUtils() {
    }

    public static WeiboPageUtils getInstance(Context context, AuthInfo authInfo) {
        return new WeiboPageUtils();
    }

    public void startUserMainPage(String uid) {
        throw new ActivityNotFoundException("The partner client app is not installed");
    }
}
