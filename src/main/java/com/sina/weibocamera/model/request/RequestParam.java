/*
 * Base for request parameter sets that build GET and POST Bundles. Subclasses supply their own
 * bundles and say whether they target the camera API. When they do, the two final getters add the
 * shared user id, access token, fixed from value and push aid. The getters build a fresh bundle on
 * each call, so the session values used are the ones current at that time.
 */
package com.sina.weibocamera.model.request;

import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import android.content.Context;
import android.os.Bundle;


public abstract class RequestParam {
    /**
     * Key names for the common parameters that fillCommonParam writes.
     */
    final static String KEY_UID = "cuid";
    final static String KEY_FROM = "from";
    final static String KEY_ACCESS_TOKEN = "access_token";
    final static String KEY_AID = "aid";
    protected Context mContext;

    public RequestParam(Context context) {
        initContextParam(context);
    }

    /**
     * Subclasses return the query parameters; null is allowed and is replaced by an empty Bundle.
     */
    protected abstract Bundle createGetRequestBundle();

    protected abstract Bundle createPostRequestBundle();

    /**
     * When true, both bundle getters add the four common parameters.
     */
    protected abstract boolean isCameraApi();

    private void initContextParam(Context context) {
        mContext = context;
    }

    /**
     * Writes into the bundle it is given, so any subclass value under one of these four keys is
     * overwritten; aid comes from the push preference store for mContext.
     */
    private void fillCommonParam(Bundle params) {
        params.putString(KEY_UID, getUserId());
        params.putString(KEY_ACCESS_TOKEN, getAccessToken());
        params.putString(KEY_FROM, "XJ34195010");
        params.putString(KEY_AID, PreferenceUtil.getInstance(mContext).getAid());
    }

    /**
     * 返回Get参数
     */
    public final Bundle getNetRequestGetBundle() {
        // Subclass values are added first and common ones after, so the common keys win.
        Bundle params = createGetRequestBundle();
        if (params == null) {
            params = new Bundle();
        }
        if (isCameraApi()) {
            fillCommonParam(params);
        }
        return params;
    }

    /**
     * 返回post参数
     */
    public final Bundle getNetRequestPostBundle() {
        // Same steps as the GET path, applied to the subclass's POST bundle.
        Bundle params = createPostRequestBundle();
        if (params == null) {
            params = new Bundle();
        }
        if (isCameraApi()) {
            fillCommonParam(params);
        }
        return params;
    }

    /**
     * Overridable. fillCommonParam reads uid and token through these methods, but always reads aid
     * straight from BaseApplication.instance.
     */
    protected String getUserId() {
    	return UserSession.getCurrentUserId();
    }

    protected String getAccessToken() {
    	return UserSession.getAccessToken();
    }

}
