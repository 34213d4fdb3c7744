/*
 * Content of one hot discover section: a section name plus three child lists of topics, picture
 * feeds and users, each filled from its own JSON key and mapped as a foreign collection. A section
 * can carry any of the three lists. Lists whose key is absent stay null.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.model.json.discover.JsonRecommendTopicObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "json_hot_discover_object_type")
public class JsonHotDiscoverObjectType implements Serializable {

	private static final long serialVersionUID = 0;

	/**
	 * The only column stored directly in this table; the three lists live in their child tables.
	 */
	@DatabaseField
	@SerializedName("section_name")
	private String sectionName;
	/**
	 * Each list below has its own getter and setter, and callers must check for null before use.
	 */
	@SerializedName("topics")
	@ForeignCollectionField
	private ArrayList<JsonRecommendTopicObject> topicList;
	@SerializedName("pics")
	@ForeignCollectionField
	private ArrayList<JsonFeed> picList;
	@SerializedName("users")
	@ForeignCollectionField
	private ArrayList<JsonUser> userList;

	public ArrayList<JsonFeed> getPicList() {
		return picList;
	}

	public String getSectionName() {
		return sectionName;
	}

	public ArrayList<JsonRecommendTopicObject> getTopicList() {
		return topicList;
	}

	public ArrayList<JsonUser> getUserList() {
		return userList;
	}

	public void setPicList(ArrayList<JsonFeed> picList) {
		this.picList = picList;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setTopicList(ArrayList<JsonRecommendTopicObject> topicList) {
		this.topicList = topicList;
	}

	public void setUserList(ArrayList<JsonUser> userList) {
		this.userList = userList;
	}
}
