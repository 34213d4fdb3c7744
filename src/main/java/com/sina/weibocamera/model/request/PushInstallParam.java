package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.utils.CommonUtils;

public class PushInstallParam extends RequestParams {

	static final String KEY_UID = "cuid";
	static final String KEY_FROM = "from";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_AID = "aid";

	/**
	 * Uid, token and aid are read from CameraApplication.instance once, here. Later changes to
	 * them are not reflected in this object.
	 */
	public PushInstallParam() {
		put(KEY_UID, CameraApplication.instance.getUid());
		// Same value as in RequestParam.fillCommonParam, so change both together.
		put(KEY_FROM, "XJ34195010");
		put(KEY_ACCESS_TOKEN, CameraApplication.instance.getAccessToken());
		put(KEY_AID, CameraApplication.instance.getAid());
		put("device_name", CommonUtils.getDeviceName());
		put("source", "1090");
	}

}
