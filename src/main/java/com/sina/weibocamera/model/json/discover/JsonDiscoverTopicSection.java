/*
 * Holds a topic section: "section_name" plus a "topics" array whose entries are parsed by
 * JsonRecommendTopicObject. JsonDiscoverSectionType builds it for type 4.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverTopicSection extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("section_name")
	private String sectionName;
	@SerializedName("topics")
	private List<JsonRecommendTopicObject> topicList;
	
	public JsonDiscoverTopicSection(){
		
	}
	public JsonDiscoverTopicSection(JSONObject json) throws JsonInitException {
		super(json);
	}
	public String getSectionName() {
		return sectionName;
	}
	public List<JsonRecommendTopicObject> getTopicList() {
		return topicList;
	}
	
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setTopicList(List<JsonRecommendTopicObject> topicList) {
		this.topicList = topicList;
	}
	@Override
	public JsonDataObject initFromJsonObject(JSONObject obj)
			throws JsonInitException {
		sectionName = obj.optString("section_name");
		JSONArray array = obj.optJSONArray("topics");
		topicList = new ArrayList<JsonRecommendTopicObject>();
		if (array != null) {
			for (int i = 0 ; i < array.length(); i++) {
				JSONObject subObj = array.optJSONObject(i);
				JsonRecommendTopicObject topicObj = new JsonRecommendTopicObject();
				if (subObj != null) {
					topicObj.initFromJsonObject(subObj);
					if (topicObj != null) {
						topicList.add(topicObj);
					}
				}
			}
		}
		return this;
	}
	
	 
}
