/*
 * Request for /friendships/import whose reply is a DSimpleResponse.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RImportRelation extends BRequest {

	private int need_follow;

	public static RImportRelation build(boolean need_follow) {
		RImportRelation request = new RImportRelation();
		// The boolean is stored as the int 1 for true and 0 for false; build is the only place
		// this value is set.
		request.need_follow = need_follow ? 1 : 0;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DSimpleResponse.class;
	}

	@Override
	public String getGetMethodPath() {
		return "/friendships/import";
	}

}
