/*
 * Runs Weibo sign-in. It first tries the SDK's quick authorization and, unless told to stop there,
 * falls back to full SSO authorization when quick fails. On SDK success it sends the token and uid
 * to the user API for app login info, saves the result with LoginManager, posts a login event and
 * notifies the ILoginListener. The hosting activity must pass its activity results to
 * onSSOActivityResult so the SSO flow can finish.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;
import android.content.Intent;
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
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.util.ToastUtils;

public class LoginRobot {

    private SsoHandler mSsoHandler;

    private ILoginListener mLoginListener;

    /**
     * Tells onFailure which step failed: true during quick authorization, false once full SSO has
     * started.
     */
    private boolean mIsQuickLogin = true;
    /**
     * When true, a failed quick authorization ends silently, with no SSO fallback and no listener
     * callback.
     */
    private boolean mOnlyQuick;

    public LoginRobot(Activity activity) {
        mSsoHandler = new SsoHandler(activity);
    }

    private void ssoLogin() {
        mIsQuickLogin = false;
        mSsoHandler.authorize(mWbAuthListener);
    }

    public void login(ILoginListener listener) {
        mLoginListener = listener;
        // If quick authorization fails, this falls back to SSO.
        quickLogin(false);
    }

    public void loginNoQuick(ILoginListener listener){
        mLoginListener = listener;
        // Cleared so that an SSO failure reaches the listener's fail callback.
        mOnlyQuick = false;
        ssoLogin();
    }

    public void onSSOActivityResult(int requestCode, int resultCode, Intent data) {
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public void quickLogin(boolean onlyQuick) {
        mIsQuickLogin = true;
        mOnlyQuick = onlyQuick;
        mSsoHandler.quickAuthorize(mWbAuthListener);
    }

    private WbAuthListener mWbAuthListener = new WbAuthListener() {
        @Override
        public void cancel() {
            if (mLoginListener != null) {
                mLoginListener.cancel();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage message) {
            // In quick-only mode the failure is ignored. Otherwise a quick failure retries with
            // SSO, and an SSO failure calls fail and shows the error text if there is any.
            if(!mOnlyQuick) {
                if (!mIsQuickLogin) {
                    if (mLoginListener != null) {
                        mLoginListener.fail();
                    }

                    if (!mIsQuickLogin && !TextUtils.isEmpty(message.getErrorMessage())) {
                        ToastUtils.showToast(message.getErrorMessage());
                    }
                } else {
                    ssoLogin();
                }
            }
        }

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The SDK token is saved only after the app server accepts it. A server failure leaves
            // LoginManager unchanged and reports fail.
            UserApiHolder.getService().login(token.getToken(), token.getUid())
                    .compose(RxUtil.io_main())
                    .subscribe(new HttpResultSubscriber<LoginInfo>() {
                        @Override
                        protected boolean onFailed(ApiException exception) {
                            if (mLoginListener != null) {
                                mLoginListener.fail();
                            }
                            return super.onFailed(exception);
                        }

                        @Override
                        protected void onSuccess(LoginInfo data) {
                            // Saving before posting lets event subscribers read the new session
                            // from LoginManager.
                            LoginManager.saveLoginInfo(data,token);
                            EventBusHelper.post(new LoginEvent(LoginEvent.LoginState.LOGIN_SUCCEED));
                            if (mLoginListener != null) {
                                mLoginListener.success();
                            }
                        }
                    });
        }
    };

    /**
     * Outcome callbacks for login and loginNoQuick. None of them is called when a quick-only
     * attempt fails.
     */
    public interface ILoginListener {
        void success();

        void fail();

        void cancel();
    }
}
