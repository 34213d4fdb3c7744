/*
 * Response holding topics from a topic search; getList returns the topics field unchanged, or null
 * if unset.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopic;

import java.util.ArrayList;
import java.util.List;

public class DTopicList extends BResponse {

	public ArrayList<JsonTopic> topics;

	@Override
	public List<? extends BResponse> getList() {
		return topics;
	}

}
