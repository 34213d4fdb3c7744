/*
 * Request for /topic/gethot whose reply is parsed as DHotTopicList.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RHotTopicList extends BRequest {

	private String ntype;

	public static RHotTopicList build(String ntype) {
		RHotTopicList request = new RHotTopicList();
		request.ntype = ntype;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DHotTopicList.class;
	}

	@Override
	public String getKey() {
		// The ntype value ends the key, so each ntype is keyed separately; "1", for example, adds
		// "/1".
		return super.getKey() + "/" + ntype;
	}

	@Override
	public String getGetMethodPath() {
		return "/topic/gethot";
	}
}
