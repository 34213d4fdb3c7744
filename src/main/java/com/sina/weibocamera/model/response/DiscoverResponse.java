/*
 * Discover response built on ListResponse, whose topics come from the JSON key list, each parsed
 * as a TopicResponse.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.response.ListResponse;

import java.util.List;

public class DiscoverResponse extends ListResponse {

	@SerializedName("list")
	public List<TopicResponse> topics;

}
