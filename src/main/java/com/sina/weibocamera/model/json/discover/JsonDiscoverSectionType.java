/*
 * Wraps one card of the discover list. The numeric "type" text chooses which section class parses
 * the nested "obj" object, and only that one section field is filled. Types 1 to 5 map to the
 * banner, picture, users, topic and interest sections, and on a new instance the other four
 * getters stay null. JsonDiscoverTypeData builds one of these for every object in its "list"
 * array.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonDiscoverSectionType extends JsonDataObject implements Serializable{

	private static final long serialVersionUID = 0L;
	private JsonDiscoverBannerSection bannerSection;
	private JsonDiscoverInterestSection interestSection;
	private JsonDiscoverPicSection picSection;
	private JsonDiscoverTopicSection topicSection;
	private JsonDiscoverUsersSection usersSection;
	@SerializedName("type")
	private String type;
	
	private JsonDataObject obj;

	public JsonDiscoverSectionType(){
		
	}
	public JsonDiscoverSectionType(JSONObject json) throws JsonInitException {
		super(json);
	}

	public JsonDiscoverBannerSection getBannerSection() {
		return bannerSection;
	}

	public JsonDiscoverInterestSection getInterestSection() {
		return interestSection;
	}

	public JsonDiscoverPicSection getPicSection() {
		return picSection;
	}

	public JsonDiscoverTopicSection getTopicSection() {
		return topicSection;
	}
	public String getType() {
		return type;
	}

	public JsonDiscoverUsersSection getUsersSection() {
		return usersSection;
	}

	/**
	 * Each section setter also records its argument in obj, so obj holds whichever section was set
	 * last.
	 */
	public void setBannerSection(JsonDiscoverBannerSection bannerSection) {
		this.bannerSection = bannerSection;
		obj = this.bannerSection;
	}

	public void setInterestSection(JsonDiscoverInterestSection interestSection) {
		this.interestSection = interestSection;
		obj = this.interestSection;
	}

	public void setPicSection(JsonDiscoverPicSection picSection) {
		this.picSection = picSection;
		obj = this.picSection;
	}

	public void setTopicSection(JsonDiscoverTopicSection topicSection) {
		this.topicSection = topicSection;
		obj = this.topicSection;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsersSection(JsonDiscoverUsersSection usersSection) {
		this.usersSection = usersSection;
		obj = this.usersSection;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonData)
			throws JsonInitException {
		type = jsonData.optString("type");
		JSONObject objJson = jsonData.optJSONObject("obj");
		if(objJson != null){
			switch(Integer.parseInt(type)){
			case 1:
				bannerSection = new JsonDiscoverBannerSection();
				bannerSection.initFromJsonObject(objJson);
				break;
			case 2:
				picSection = new JsonDiscoverPicSection();
				picSection.initFromJsonObject(objJson);
				break;
			case 3:
				usersSection = new JsonDiscoverUsersSection();
				usersSection.initFromJsonObject(objJson);
				break;
			case 4:
				topicSection = new JsonDiscoverTopicSection();
				topicSection.initFromJsonObject(objJson);
				break;
			case 5:
				interestSection = new JsonDiscoverInterestSection();
				interestSection.initFromJsonObject(objJson);
				break;
			}
		}
		return this;
	}
	
	


}
