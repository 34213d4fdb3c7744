/*
 * Models a topic user recommendation response as a list of users, each paired with a list of that
 * user's latest statuses. Each status carries counts, coordinates, pictures and its author. Every
 * scalar value is kept as a String, so callers must parse counts and flags themselves. Fields are
 * public and also reachable through plain getters and setters, and both paths read or replace the
 * same reference.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonPics;
import com.sina.weibocamera.model.json.JsonUser;

import java.io.Serializable;
import java.util.ArrayList;

public class BTopicUserRecommend extends BResponse {
	
	/**
	 * Static nested, so it can be created without an enclosing BTopicUserRecommend; is_like,
	 * like_count and comment_count stay as text exactly as received.
	 */
	public static class JsonLatestStatuses implements Serializable{
		public String comment_count;
		public String created_at;
		public String is_like;
		public String latitude;
		public String like_count;
		public String longitude;
		public String mid;
		public String mlevel;
		/**
		 * Stays null unless set; getPics returns this same list, not a copy.
		 */
		public ArrayList<JsonPics> pics;
		public String share_desc;
		public String source;
		public String title;
		public JsonUser user;
		public String getComment_count() {
			return comment_count;
		}
		public String getCreated_at() {
			return created_at;
		}
		public String getIs_like() {
			return is_like;
		}
		public String getLatitude() {
			return latitude;
		}
		public String getLike_count() {
			return like_count;
		}
		public String getLongitude() {
			return longitude;
		}
		public String getMid() {
			return mid;
		}
		public String getMlevel() {
			return mlevel;
		}
		public ArrayList<JsonPics> getPics() {
			return pics;
		}
		public String getShare_desc() {
			return share_desc;
		}
		public String getSource() {
			return source;
		}
		public String getTitle() {
			return title;
		}
		public JsonUser getUser() {
			return user;
		}
		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}
		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}
		public void setIs_like(String is_like) {
			this.is_like = is_like;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public void setLike_count(String like_count) {
			this.like_count = like_count;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public void setMid(String mid) {
			this.mid = mid;
		}
		public void setMlevel(String mlevel) {
			this.mlevel = mlevel;
		}
		public void setPics(ArrayList<JsonPics> pics) {
			this.pics = pics;
		}
		public void setShare_desc(String share_desc) {
			this.share_desc = share_desc;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setUser(JsonUser user) {
			this.user = user;
		}
	}
	
	/**
	 * Declared without static, so each instance is bound to an enclosing BTopicUserRecommend
	 * instance, unlike JsonLatestStatuses.
	 */
	public class JsonUsers implements Serializable{
		public ArrayList<JsonLatestStatuses> latest_statuses;
		public JsonUser user;
		public ArrayList<JsonLatestStatuses> getLatest_statuses() {
			return latest_statuses;
		}
		public JsonUser getUser() {
			return user;
		}
		public void setLatest_statuses(ArrayList<JsonLatestStatuses> latest_statuses) {
			this.latest_statuses = latest_statuses;
		}
		public void setUser(JsonUser user) {
			this.user = user;
		}
	}
	
	/**
	 * Null until set; each entry links one JsonUser with the statuses in its latest_statuses.
	 */
	public ArrayList<JsonUsers> users;

	public ArrayList<JsonUsers> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<JsonUsers> users) {
		this.users = users;
	}

	
}
