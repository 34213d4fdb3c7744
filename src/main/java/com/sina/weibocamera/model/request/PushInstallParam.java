package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.utils.Utils;

public class PushInstallParam extends RequestParams {

	static final String KEY_UID = "cuid";
	static final String KEY_FROM = "from";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_AID = "aid";

	/**
	 * Uid, token and aid are read from the session and the push preferences once, here. Later
	 * changes to them are not reflected in this object.
	 */
	public PushInstallParam() {
		put(KEY_UID, UserSession.getCurrentUserId());
		// Same value as in RequestParam.fillCommonParam, so change both together.
		put(KEY_FROM, "XJ34195010");
		put(KEY_ACCESS_TOKEN, UserSession.getAccessToken());
		put(KEY_AID, PreferenceUtil.getInstance(BaseApplication.instance).getAid());
		put("device_name", Utils.getDeviceName());
		put("source", "1090");
	}

}
