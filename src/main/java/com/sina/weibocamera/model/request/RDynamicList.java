/*
 * Request for /friendships/dynamic that sends the uids string as its only body parameter and maps
 * the reply to DDynamicList.
 */
package com.sina.weibocamera.model.request;

import android.os.Bundle;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RDynamicList extends BRequest {

	private String uids;

	public static RDynamicList build(String uids) {
		RDynamicList request = new RDynamicList();
		request.uids = uids;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DDynamicList.class;
	}

	@Override
	protected Bundle createPostRequestBundle() {
		Bundle params = new Bundle();
		params.putString("uids", uids);
		return params;
	}

	@Override
	public String getGetMethodPath() {
		return "/friendships/dynamic";
	}
}
