/*
 * Stand-in for the partner sign-in SDK's authorization (the partner's sign-in service is not
 * rebuilt). authorize() signs in at once as the account named by the system properties
 * weibo.sdk.uid (default 1001, a user of the stand-in server) and weibo.sdk.token (default
 * "sandbox-token-" + uid, the token that server's data file gives that user); an empty
 * weibo.sdk.uid acts as the user cancelling. quickAuthorize() needs the partner client app, which
 * is not installed here, so it always reports a failure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String UID_PROPERTY = "weibo.sdk.uid";
    public static final String TOKEN_PROPERTY = "weibo.sdk.token";
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        String uid = System.getProperty(UID_PROPERTY, "1001");
        if (uid.isEmpty()) {
            listener.cancel();
            return;
        }
        String token = System.getProperty(TOKEN_PROPERTY, "sandbox-token-" + uid);
        listener.onSuccess(new Oauth2AccessToken(uid, token, System.currentTimeMillis() + TOKEN_LIFETIME));
    }

    public void quickAuthorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("-1", "The partner client app is not installed"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
