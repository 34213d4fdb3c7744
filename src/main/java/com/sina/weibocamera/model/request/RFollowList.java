/*
 * Request for /friendships/list of the user given by ouid, sharing DUserList parsing and cache
 * policy 3 with the followers request.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DUserList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RFollowList extends BRequest {

	private String ouid;

	public static RFollowList build(String ouid) {
		RFollowList request = new RFollowList();
		request.ouid = ouid;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DUserList.class;
	}

	@Override
	protected int getCachePolicy() {
		return 3;
	}

	@Override
	public String getKey() {
		// Suffixing the ouid keeps one key per user; ouid "7" adds "/7", and a null ouid adds
		// "/null".
		return super.getKey() + "/" + ouid;
	}

	@Override
	public String getGetMethodPath() {
		return "/friendships/list";
	}
}
