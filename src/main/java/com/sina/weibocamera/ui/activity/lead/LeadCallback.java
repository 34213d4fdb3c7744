package com.sina.weibocamera.ui.activity.lead;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * The sign-in step of the login: it asks the partner SDK for the user's uid and token.
 */
public interface LeadCallback {

    void authorize(Bundle params, WbAuthListener listener);

    /**
     * What a login screen hears of a login; params are the ones login() was given.
     */
    interface LeadEventListener {
        void onLoginStarted(Bundle params);

        void onLoginSucceeded(Bundle params, Bundle result);

        void onLoginFailed(Bundle params, Exception e);

        void onLoginCompleted(Bundle params, Bundle result);
    }
}
