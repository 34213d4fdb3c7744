/*
 * Response holding hot topics; getList returns that list, or null when hot_topics was never set.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopic;

import java.util.ArrayList;
import java.util.List;

public class DHotTopicList extends BResponse {

	public ArrayList<JsonTopic> hot_topics;

	@Override
	public List<? extends BResponse> getList() {
		return hot_topics;
	}

}
