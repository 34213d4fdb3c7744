/*
 * Holds one banner section of a discover response: a section name read from "section_name" and a
 * list of banners read from the "banners" array. initFromJsonObject hands each array element to
 * JsonRecommendBannerObject. The Gson @SerializedName keys match the keys this code reads by hand,
 * so both routes use the same JSON names.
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

public class JsonDiscoverBannerSection extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("section_name")
	private String sectionName;
	@SerializedName("banners")
	private List<JsonRecommendBannerObject> bannerList;

	public JsonDiscoverBannerSection(){

	}
	public JsonDiscoverBannerSection(JSONObject json) throws JsonInitException {
		super(json);
	}

	public List<JsonRecommendBannerObject> getBannerList() {
		return bannerList;
	}

	public String getSectionName() {
		return sectionName;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject obj) throws JsonInitException {
		sectionName = obj.optString("section_name");
		bannerList = new ArrayList<JsonRecommendBannerObject>();
		JSONArray array = obj.optJSONArray("banners");
		if (array != null) {
			for (int i = 0 ; i < array.length(); i++) {
				JSONObject subObj = array.optJSONObject(i);
				// An element that is not a JSON object still adds an unparsed banner, so list
				// positions line up with array indexes.
				JsonRecommendBannerObject bannerObj = new JsonRecommendBannerObject();
				if (subObj != null) {
					bannerObj.initFromJsonObject(subObj);
				}
				if (bannerObj != null) {
					bannerList.add(bannerObj);
				}
			}
		}
		return this;
	}

	public void setBannerList(List<JsonRecommendBannerObject> bannerList) {
		this.bannerList = bannerList;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void clear(){
		if (bannerList != null){
		}
	}

	 
}
