/*
 * Request for the followers list of the user given by ouid, parsed as DUserList and using cache
 * policy 3.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DUserList;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RFansList extends BRequest {

	private String ouid;

	public static RFansList build(String ouid) {
		RFansList request = new RFansList();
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
		// The key ends in the ouid, e.g. "/42", so followers of different users get separate keys;
		// a null ouid gives "/null".
		return super.getKey() + "/" + ouid;
	}

	@Override
	public String getGetMethodPath() {
		return "/friendships/followers/list";
	}
}
