/*
 * Models one interest category: an id from "tid", a display name from "name" and a list of feed
 * items from "pics", each built by JsonFeed.initFromJsonObject. JsonDiscoverInterestSection
 * creates one of these for each entry of its "categories" array.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverCategoriesObject extends JsonDataObject implements
		Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("tid")
	private String tId;
	@SerializedName("name")
	private String sectionName;
	@SerializedName("pics")
	private List<JsonFeed> picList;
	public String gettId() {
		return tId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public List<JsonFeed> getPicList() {
		return picList;
	}
	public void settId(String tId) {
		this.tId = tId;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setPicList(List<JsonFeed> picList) {
		this.picList = picList;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonData)
			throws JsonInitException {
		tId = jsonData.optString("tid");
		sectionName = jsonData.optString("name");
		JSONArray jsonFeedArray = jsonData.optJSONArray("pics");
		picList = new ArrayList<JsonFeed>();
		if(jsonFeedArray != null){
			for(int j = 0; j < jsonFeedArray.length(); j++){
				JSONObject jsonPic = jsonFeedArray.optJSONObject(j);
				// A non-object entry in "pics" still adds an unparsed JsonFeed, so picList holds
				// one item per array position.
				JsonFeed jsonFeed = new JsonFeed();
				if (jsonPic != null) {
					jsonFeed.initFromJsonObject(jsonPic);
				}
				if (jsonFeed != null) {
					picList.add(jsonFeed);
				}
			}
		}
		return this;
	}

}
