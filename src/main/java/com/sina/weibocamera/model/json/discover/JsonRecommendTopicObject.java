/*
 * Holds one recommended topic: its details, parsed by JsonTopicext from "topic_ext", and a preview
 * list of JsonFeed items from "pics". JsonDiscoverTopicSection builds one of these for each object
 * in its "topics" array. The ORMLite @DatabaseField and Gson @SerializedName annotations mark both
 * fields for persistence and for JSON mapping.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonTopicext;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRecommendTopicObject extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	@DatabaseField
	@SerializedName("topic_ext")
	private JsonTopicext topicDetail;
	@DatabaseField
	@SerializedName("pics")
	private List<JsonFeed> picList;
	public JsonRecommendTopicObject(){
		
	}
	public JsonRecommendTopicObject(JSONObject json) throws JsonInitException {
		super(json);
	}
	public JsonTopicext getTopicDetail() {
		return topicDetail;
	}
	public List<JsonFeed> getPicList() {
		return picList;
	}
	public void setTopicDetail(JsonTopicext topicDetail) {
		this.topicDetail = topicDetail;
	}
	public void setPicList(List<JsonFeed> picList) {
		this.picList = picList;
	}
	@Override
	public JsonDataObject initFromJsonObject(JSONObject json)
			throws JsonInitException {
		topicDetail = new JsonTopicext();
		if(json.optJSONObject("topic_ext") != null){
			topicDetail.initFromJsonObject(json.optJSONObject("topic_ext"));
		}
		picList = new ArrayList<JsonFeed>();
		JSONArray array = json.optJSONArray("pics");
		if(array  != null){
			for (int i = 0; i < array.length(); i++) {
				JsonFeed feed = new JsonFeed();
				if (array.optJSONObject(i) != null) {
					feed.initFromJsonObject(array.optJSONObject(i));
					if(feed != null){
						picList.add(feed);
					}
				}
			}
		}
		return this;
	}

	
}
