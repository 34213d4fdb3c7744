/*
 * Pairs a user with that user's latest statuses for a topic's user recommendation. Its public
 * fields are also exposed through getters and setters.
 */
package com.sina.weibocamera.model.json;

import com.sina.weibocamera.model.response.BTopicUserRecommend;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonTopicUser implements Serializable {
	
	public JsonUser user;
	/**
	 * Element type is declared inside BTopicUserRecommend, so this model depends on that response
	 * class.
	 */
	public ArrayList<BTopicUserRecommend.JsonLatestStatuses> latest_statuses;
	
	public ArrayList<BTopicUserRecommend.JsonLatestStatuses> getLatest_statuses() {
		return latest_statuses;
	}
	
	public JsonUser getUser() {
		return user;
	}
	
	public void setLatest_statuses(
			ArrayList<BTopicUserRecommend.JsonLatestStatuses> latest_statuses) {
		this.latest_statuses = latest_statuses;
	}
	public void setUser(JsonUser user) {
		this.user = user;
	}
		

}
