/*
 * Drives a login for a login screen. login either resends the sign-in kept with the current
 * account or asks the LeadCallback to sign in through the partner SDK; both routes end in send,
 * which issues an RLogin through BModel. BModel reports back to this presenter, which passes each
 * step first to the LeadEventListener and then to the optional model callback. Callbacks should be
 * set before login, since a missing LeadCallback makes a fresh sign-in do nothing.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.RLogin;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONObject;

/**
 * Runs a login: the partner SDK's sign-in (or the one kept with the account in use), then the
 * server's /user/login with its uid and token. The account the server answers becomes the one in
 * use. The model callback hears the request, the event listener the login.
 */
public class LeadPresenter implements BModel.IModelCallback {

    private final BModel mModel;
    private LeadCallback mCallback;
    private BModel.IModelCallback mModelCallback;
    private LeadCallback.LeadEventListener mEventListener;
    /**
     * Params of the latest send; each BModel callback reports these, so a second send before the
     * first answers makes both report the second's params.
     */
    private Bundle mParams = new Bundle();

    public LeadPresenter(Activity activity) {
        mModel = new BModel(activity);
        mModel.setCallback(this);
    }

    public void setCallback(LeadCallback callback) {
        mCallback = callback;
    }

    public void setModelCallback(BModel.IModelCallback callback) {
        mModelCallback = callback;
    }

    public void setEventListener(LeadCallback.LeadEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Signs in again with a kept sign-in, as the automatic login does.
     */
    public void init(RLogin loginInfo) {
        // Unlike login, this skips the stored-account check and the LeadCallback and sends the
        // given sign-in at once.
        Bundle params = new Bundle();
        params.putInt("key_type", LeadModel.LOGIN_TYPE_AUTO);
        send(loginInfo, params);
    }

    public void login(Bundle params) {
        final Bundle loginParams = params != null ? params : new Bundle();
        DAccount account = BaseApplication.instance.getCurrentAccount();
        // The kept sign-in is used only when the params ask for it and the current account still
        // holds one; otherwise a fresh sign-in follows.
        if (loginParams.getInt("key_type") == LeadModel.LOGIN_TYPE_AUTO && account != null && account.mSDKInfo != null) {
            send(account.mSDKInfo, loginParams);
            return;
        }
        if (mCallback == null) {
            return;
        }
        mCallback.authorize(loginParams, new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // Seconds left on the token: an expiry 3,600,000 ms after now gives "3600".
                String expiresIn = String.valueOf((token.getExpiresTime() - System.currentTimeMillis()) / 1000);
                send(RLogin.build(token.getUid(), token.getToken(), expiresIn), loginParams);
            }

            @Override
            public void cancel() {
                // A cancelled sign-in ends the login without a failure and without a server
                // request.
                if (mEventListener != null) {
                    mEventListener.onLoginCompleted(loginParams, new Bundle());
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                if (mEventListener != null) {
                    mEventListener.onLoginFailed(loginParams, new Exception(errorMessage.getErrorMessage()));
                }
            }
        });
    }

    private void send(RLogin request, Bundle params) {
        mParams = params;
        mModel.performRequest(request);
    }

    @Override
    public void onRequestStart(BRequest request) {
        if (mEventListener != null) {
            mEventListener.onLoginStarted(mParams);
        }
        if (mModelCallback != null) {
            mModelCallback.onRequestStart(request);
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        DAccount account = (DAccount) request.getSuccessResponse();
        if (account != null) {
            // The sign-in is kept with the account, so the next start can sign in again by itself.
            account.mSDKInfo = (RLogin) request;
            BaseApplication.instance.getAccountSession().saveAccount(account);
        }
        // Listeners run after the save, so they already find this account in use; uid is null when
        // the answer had no account.
        if (mEventListener != null) {
            Bundle result = new Bundle();
            result.putString("uid", account != null ? account.getUserId() : null);
            mEventListener.onLoginSucceeded(mParams, result);
        }
        if (mModelCallback != null) {
            mModelCallback.onResponseSuccess(request, response);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        // A refusal by the server reports completion with an empty result, not onLoginFailed,
        // which is kept for transport errors and SDK failures.
        if (mEventListener != null) {
            mEventListener.onLoginCompleted(mParams, new Bundle());
        }
        if (mModelCallback != null) {
            mModelCallback.onResponseFailed(request, response);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception exception) {
        if (mEventListener != null) {
            mEventListener.onLoginFailed(mParams, exception);
        }
        if (mModelCallback != null) {
            mModelCallback.onResponseError(request, exception);
        }
    }
}
