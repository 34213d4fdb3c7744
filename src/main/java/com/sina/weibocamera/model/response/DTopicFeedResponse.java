/*
 * Carries an activity feed response and exposes its statuses list through the overridden getList,
 * which returns the stored list itself.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动信息流，统一返回格式
 */
public class DTopicFeedResponse extends BResponse{
	
	public ArrayList<JsonFeed> statuses;

	@Override
	public List<JsonFeed> getList() {
		return statuses;
	}


	
}
