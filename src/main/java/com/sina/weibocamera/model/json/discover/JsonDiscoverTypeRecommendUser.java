/*
 * Builds one recommended user and that user's latest statuses from a JSON object.
 * initFromJsonObject makes a JsonUser from the "user" child and one JsonStatus for each element of
 * the "latest_statuses" array.
 */
package com.sina.weibocamera.model.json.discover;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverTypeRecommendUser extends JsonDataObject implements Serializable{

	private static final long serialVersionUID = 0L;
	
	private JsonUser user; 
	private List<JsonStatus> latest_statuses;
	
	public JsonDiscoverTypeRecommendUser(){}
	public JsonDiscoverTypeRecommendUser(String data) throws ApiException {
		super(data);
	}
	
	public List<JsonStatus> getLatest_statuses() {
		return latest_statuses;
	}

	public JsonUser getUser() {
		return user;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws ApiException {
		// A fresh JsonUser is made on each call. If "user" is missing, optJSONObject gives null,
		// and that null is passed on to JsonUser.initFromJsonObject.
		this.user =  new JsonUser();
		user.initFromJsonObject(json.optJSONObject("user"));
		JSONArray array = json.optJSONArray("latest_statuses");
		// The list is rebuilt on every call, so it is empty rather than null when the array is
		// absent, and a second parse does not append to the first.
		latest_statuses = new ArrayList<JsonStatus>();
		JsonStatus status = null;
		if(array != null){
			for(int i = 0 ; i < array.length() ; i++){
				status = new JsonStatus();
				// A non-object element yields null, which is still passed in and still added. The
				// list length therefore always equals the array length; for example, 3 elements
				// give 3 statuses.
				status.initFromJsonObject(array.optJSONObject(i));
				latest_statuses.add(status);
			}
		}
		
		return this;
	}
	
	public void setLatest_statuses(List<JsonStatus> latest_statuses) {
		this.latest_statuses = latest_statuses;
	}

	public void setUser(JsonUser user) {
		this.user = user;
	}

}
