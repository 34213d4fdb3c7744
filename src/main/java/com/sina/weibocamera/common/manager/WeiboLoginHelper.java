/*
 * Drives Weibo SSO login for one activity and turns a Weibo token into an app session. quickLogin
 * tries the SDK's quick authorize and login runs the full authorize; both feed the same
 * authListener. The host activity must forward onActivityResult so the SDK can deliver its result.
 * Once a Weibo token arrives, the app's login API is called with it. Only that API response saves
 * the session, posts LOGIN_SUCCEED and notifies the LoginCallback.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.ToastUtils;

public class WeiboLoginHelper {
    private SsoHandler ssoHandler;
    private LoginCallback callback;
    /**
     * True while the pending request came from quickLogin. authorize clears it, and onFailure
     * reads it to choose between falling back and reporting.
     */
    private boolean quickAttempt = true;
    private boolean suppressFailure;

    public WeiboLoginHelper(Activity activity) {
        ssoHandler = new SsoHandler(activity);
    }

    /**
     * A failed quick attempt falls back to a full authorize unless suppressFailure is set.
     * suppressFailure applies only to quick attempts, not to later full logins.
     */
    public void quickLogin(boolean suppressFailure) {
        // quickLogin leaves callback as it was, so only a callback set by an earlier login call
        // hears the result.
        this.quickAttempt = true;
        this.suppressFailure = suppressFailure;
        ssoHandler.quickAuthorize(authListener);
    }

    public void login(LoginCallback callback) {
        this.callback = callback;

        authorize();
    }

    private void authorize() {
        quickAttempt = false;
        ssoHandler.authorize(authListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } catch (Throwable tr) {
            LogUtil2.logException(tr);
        }
    }

    private WbAuthListener authListener = new WbAuthListener() {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            // The login API receives the Weibo token string and uid, and its success or error
            // arrives in the subscriber below.
            UserApiHolder.getService().login(token.getToken(), token.getUid())
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<LoginInfo>(null) {
                        @Override
                        protected void onSuccess(LoginInfo o) {
                            // The session is stored before the event and callback run, so their
                            // handlers already see UserSession as logged in.
                            UserSession.saveSession(o, token);

                            EventBusUtils.postEvent(new LoginEvent(LoginEvent.LoginState.LOGIN_SUCCEED));

                            if (callback != null) {
                                callback.onLoginSucceeded();
                            }
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("login", "yes");
                            DataCollectionManager.onEventWithParams(
                                    "30000009", "2247", params);
                        }

                        @Override
                        protected boolean showError(ApiException e) {
                            if (callback != null) {
                                callback.onLoginFailed();
                            }
                            // Notifies the callback and then keeps the default error handling of
                            // HttpResultSubscriber.
                            return super.showError(e);
                        }
                    });
        }

        @Override
        public void cancel() {
            if (callback != null) {
                callback.onLoginCancelled();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // The quick branch never reaches the callback. A full failure notifies the callback
            // and shows the SDK message as a toast only when the message is not empty.
            if (suppressFailure && quickAttempt) {
                return;
            }
            if (quickAttempt) {
                authorize();
            } else {
                if (callback != null) {
                    callback.onLoginFailed();
                }

                if (!quickAttempt) {
                    if (!TextUtils.isEmpty(errorMessage.getErrorMessage())) {
                        ToastUtils.showToast(errorMessage.getErrorMessage());
                    }
                }
            }
        }
    };

    public interface LoginCallback {
        void onLoginSucceeded();
        void onLoginCancelled();
        void onLoginFailed();
    }
}
