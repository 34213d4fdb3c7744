/*
 * Request for the /topic/create path whose response is parsed as a JsonTopic.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RAddTopic extends BRequest {

	private String content;

	public static RAddTopic build(String content) {
		RAddTopic request = new RAddTopic();
		request.content = content;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return JsonTopic.class;
	}

	@Override
	public String getKey() {
		// Appending the content gives each topic text its own key; content "cats", for example,
		// adds "/cats" to the base key.
		return super.getKey() + "/" + content;
	}

	@Override
	public String getGetMethodPath() {
		return "/topic/create";
	}

}
