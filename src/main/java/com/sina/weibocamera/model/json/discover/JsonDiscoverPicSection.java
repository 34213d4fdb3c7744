/*
 * Holds a picture section: a name from "section_name" and a list of JsonFeed items from the "pics"
 * array, each parsed by JsonFeed.initFromJsonObject. JsonDiscoverSectionType creates it for type
 * 2, and its @SerializedName keys match the keys read here.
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

public class JsonDiscoverPicSection extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("section_name")
	private String sectionName;
	@SerializedName("pics")
	private List<JsonFeed> picList;
	
	public JsonDiscoverPicSection(){
		
	}
	public JsonDiscoverPicSection(JSONObject json) throws JsonInitException {
		super(json);
	}
	public String getSectionName() {
		return sectionName;
	}
	public List<JsonFeed> getPicList() {
		return picList;
	}
	
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setPicList(List<JsonFeed> picList) {
		this.picList = picList;
	}
	@Override
	public JsonDataObject initFromJsonObject(JSONObject obj)
			throws JsonInitException {
		sectionName = obj.optString("section_name");
		picList = new ArrayList<JsonFeed>();
		JSONArray array = obj.optJSONArray("pics");
		if (array != null) {
			for (int i = 0 ; i < array.length(); i++) {
				JSONObject subObj = array.optJSONObject(i);
				JsonFeed picObj = new JsonFeed();
				if (subObj != null) {
					picObj.initFromJsonObject(subObj);
				}
				if (picObj != null) {
					picList.add(picObj);
				}
			}
		}
		return this;
	}
	

}
