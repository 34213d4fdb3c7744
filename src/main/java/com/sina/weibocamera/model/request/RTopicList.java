/*
 * Request for /search/topic built from one search text; its reply is parsed as DTopicList.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RTopicList extends BRequest {

	public final static int TYPE_TOPIC = 0;
	public final static int TYPE_PEOPLE = 1;

	private String searchtext;

	/**
	 * The factory stores searchtext as given, null included, and no setter changes it later.
	 */
	public static RTopicList build(String searchtext) {
		RTopicList request = new RTopicList();
		request.searchtext = searchtext;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DTopicList.class;
	}

	@Override
	public String getGetMethodPath() {
		return "/search/topic";
	}
}
