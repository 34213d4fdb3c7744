/*
 * Groups the discover page's interest categories under one section name by reading "section_name"
 * and the "categories" array. It hands each element to JsonDiscoverCategoriesObject, and
 * JsonDiscoverSectionType builds this section for type 5.
 */
package com.sina.weibocamera.model.json.discover;

import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverInterestSection extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	private String sectionName;
	private List<JsonDiscoverCategoriesObject> categories;
	public String getSectionName() {
		return sectionName;
	}
	public List<JsonDiscoverCategoriesObject> getCategories() {
		return categories;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setCategories(List<JsonDiscoverCategoriesObject> categories) {
		this.categories = categories;
	}
	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonData)
			throws JsonInitException {
		sectionName = jsonData.optString("section_name");
		JSONArray array = jsonData.optJSONArray("categories");
		categories = new ArrayList<JsonDiscoverCategoriesObject>();
		if (array != null) {
			for (int i = 0 ; i < array.length(); i++) {
				JSONObject subObj = array.optJSONObject(i);
				JsonDiscoverCategoriesObject interestObj = new JsonDiscoverCategoriesObject();
				if (subObj != null) {
					interestObj.initFromJsonObject(subObj);
				}
				if (interestObj != null) {
					categories.add(interestObj);
				}
			}
		}
		return this;
	}
	
	
}
