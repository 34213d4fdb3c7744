/*
 * Parses one page of recommended users from an API response envelope. It rejects any response
 * whose "code" is not "0", then reads the paging fields and a list of
 * JsonDiscoverTypeRecommendUser from the "data" object. The raw response object is kept alongside
 * the parsed values.
 */
package com.sina.weibocamera.model.json.discover;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverTypeUsers extends JsonDataObject implements Serializable{

	private static final long serialVersionUID = 0L;
	private String since_id;
	private String have_next_page;
	private List<JsonDiscoverTypeRecommendUser> users;
	private JSONObject jsonDiscoverTypeUsersObj;

	public JsonDiscoverTypeUsers() throws ApiException{}
	public JsonDiscoverTypeUsers(String data) throws ApiException {
		super(data);
	}

	public String getHave_next_page() {
		return have_next_page;
	}
	public JSONObject getJsonDiscoverTypeUsersObj() {
		return jsonDiscoverTypeUsersObj;
	}
	public String getSince_id() {
		return since_id;
	}
	public List<JsonDiscoverTypeRecommendUser> getUsers() {
		return users;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws ApiException {
		// Stored before the code check, so the raw response is kept even when the parse then
		// throws.
		this.jsonDiscoverTypeUsersObj = json;
		String code = json.optString("code");
		String msg = json.optString("msg");
		// A missing code becomes "" and so fails this check. For example, code "100" with msg "x"
		// throws with "StatusCode:100" and "Desc:x" on separate lines.
		if(!code.equals("0")){
			throw new ApiException("Api Error    StatusCode:"+code+"\nDesc:"+msg);
		}

		JSONObject jsonObj = json.optJSONObject("data");

		// With no "data" object, since_id, have_next_page and users keep their earlier values,
		// which are null on a new instance.
		if(jsonObj != null){
			this.since_id = jsonObj.optString("since_id");
			this.have_next_page = jsonObj.optString("have_next_page");
			// Created only when "data" exists, so users is empty, not null, when "data" has no
			// "users" array.
			this.users = new ArrayList<JsonDiscoverTypeRecommendUser>();

			JSONArray array = jsonObj.optJSONArray("users");
			if(array != null){
				JsonDiscoverTypeRecommendUser user = null;
				for(int i = 0 ; i < array.length() ; i++){
					user = new JsonDiscoverTypeRecommendUser();
					// Every element is parsed and added, including non-object ones, which arrive
					// as null.
					user.initFromJsonObject(array.optJSONObject(i));
					this.users.add(user);
				}
			}
		}

		return this;
	}
	
	public void setHave_next_page(String have_next_page) {
		this.have_next_page = have_next_page;
	}
	public void setJsonDiscoverTypeUsersObj(JSONObject jsonDiscoverTypeUsersObj) {
		this.jsonDiscoverTypeUsersObj = jsonDiscoverTypeUsersObj;
	}
	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}
	public void setUsers(List<JsonDiscoverTypeRecommendUser> users) {
		this.users = users;
	}

}
