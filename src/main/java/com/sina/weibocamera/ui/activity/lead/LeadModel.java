package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.model.json.DAccount;

/**
 * The partner SDK's sign-in for the login screens. The host activity hands its activity results
 * to ssoHandler.
 */
public class LeadModel implements LeadCallback {

    /** Signs in through the partner SDK. */
    public static final int LOGIN_TYPE_SSO = 1;
    /** Signs in again with the uid and token kept with the account in use. */
    public static final int LOGIN_TYPE_AUTO = 2;

    public final SsoHandler ssoHandler;

    public LeadModel(Activity activity) {
        ssoHandler = new SsoHandler(activity);
    }

    /**
     * The login to run: again with the account in use when it keeps its sign-in, else a new one.
     */
    public static Bundle getLoginParams() {
        Bundle params = new Bundle();
        params.putInt("key_type", hasStoredLogin() ? LOGIN_TYPE_AUTO : LOGIN_TYPE_SSO);
        return params;
    }

    private static boolean hasStoredLogin() {
        DAccount account = BaseApplication.instance.getCurrentAccount();
        return account != null && account.mSDKInfo != null;
    }

    public boolean canAutoLogin() {
        return hasStoredLogin();
    }

    @Override
    public void authorize(Bundle params, WbAuthListener listener) {
        ssoHandler.authorize(listener);
    }
}
