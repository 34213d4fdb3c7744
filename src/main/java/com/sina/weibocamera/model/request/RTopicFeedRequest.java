/*
 * Request for /topic/statuses of one topic, parsed as DTopicFeedResponse; topic id, type and rule
 * all feed the key.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DTopicFeedResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RTopicFeedRequest extends BRequest {

	private String topic_id;

	private int type;
	
	private int rule;

	public static RTopicFeedRequest build(String topic_id, int type, int rule) {
		RTopicFeedRequest request = new RTopicFeedRequest();
		request.topic_id = topic_id;
		request.type = type;
		request.rule = rule;
		return request;
	}

	@Override
	protected Class<? extends BResponse> getResponseClassType() {
		return DTopicFeedResponse.class;
	}

	@Override
	public String getKey() {
		// Topic "t1", type 2 and rule 0, for example, add "/t1/2/0", so changing the rule through
		// setRule yields a different key.
		return super.getKey() + "/" + topic_id + "/" + type + "/" + rule;
	}

	@Override
	public String getGetMethodPath() {
		return "/topic/statuses";
	}

	public int getRule() {
		return this.rule;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * setTopicID and setRule change parts of the key after build, while type stays as built.
	 */
	public void setTopicID(String id) {
		this.topic_id = id;
	}
	
	public void setRule(int rule) {
		this.rule = rule;
	}
}
