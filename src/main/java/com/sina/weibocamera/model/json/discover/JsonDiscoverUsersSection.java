/*
 * Holds a users section: the text of "section_name" and a "users" array, each element of which is
 * handed to JsonUser.initFromJsonObject. JsonDiscoverSectionType creates this section for type 3.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverUsersSection extends JsonDataObject implements
		Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("section_name")
	private String sectionName;
	@SerializedName("users")
	private List<JsonUser> userList;

	public JsonDiscoverUsersSection() {

	}

	public JsonDiscoverUsersSection(JSONObject json) throws JsonInitException {
		super(json);
	}

	public String getSectionName() {
		return sectionName;
	}

	public List<JsonUser> getUserList() {
		return userList;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setUserList(List<JsonUser> userList) {
		this.userList = userList;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject obj)
			throws JsonInitException {
		sectionName = obj.optString("section_name");
		userList = new ArrayList<JsonUser>();
		JSONArray array = obj.optJSONArray("users");
		if (array != null) {
			for (int i = 0 ; i < array.length(); i++) {
				JSONObject subObj = array.optJSONObject(i);
				JsonUser userObj = new JsonUser();
				if (userObj != null) {
					userObj.initFromJsonObject(subObj);
				}
				if (userObj != null) {
					userList.add(userObj);
				}
			}
		}
		return this;
	}

	
}
