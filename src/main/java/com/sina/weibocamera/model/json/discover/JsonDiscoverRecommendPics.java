/*
 * Parses one page of recommended pictures from a full API reply. The "code" field decides between
 * reading "data", returning an empty final page, and throwing JsonInitException. On success it
 * keeps the paging cursor "since_id", the "have_next_page" flag and the "statuses" feed list,
 * together with the raw reply object.
 */
package com.sina.weibocamera.model.json.discover;

import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDiscoverRecommendPics extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	
	/**
	 * Paging cursor kept as the server's text; set to "" when code "100005" ends the list.
	 */
	private String since_id;
	/**
	 * A text flag, not a boolean; set to "0" in the code "100005" case.
	 */
	private String have_next_page;
	private List<JsonFeed> statuses;
	private JSONObject jsonDiscoverRecommendPicsObj;
	
	public JsonDiscoverRecommendPics(){
		
	}
	public JsonDiscoverRecommendPics(String jsonString) throws JsonInitException {
		super(jsonString);
	}

	public String getHave_next_page() {
		return have_next_page;
	}

	public JSONObject getJsonDiscoverRecommendPicsObj() {
		return jsonDiscoverRecommendPicsObj;
	}

	public String getSince_id() {
		return since_id;
	}

	public List<JsonFeed> getStatuses() {
		return statuses;
	}

	public void setHave_next_page(String have_next_page) {
		this.have_next_page = have_next_page;
	}

	public void setJsonDiscoverRecommendPicsObj(
			JSONObject jsonDiscoverRecommendPicsObj) {
		this.jsonDiscoverRecommendPicsObj = jsonDiscoverRecommendPicsObj;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public void setStatuses(List<JsonFeed> statuses) {
		this.statuses = statuses;
	}
	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonDisRec) throws JsonInitException {
		this.jsonDiscoverRecommendPicsObj = jsonDisRec;
		String strCode = jsonDisRec.optString("code");
		String strMsg = jsonDisRec.optString("msg");
		// optString returns "" for a missing code, so the comparison never sees null. Any code
		// other than "0" or "100005", including "", ends in the exception below.
		if(strCode.equals("0")){
			JSONObject obj = jsonDisRec.optJSONObject("data");
			if (obj != null) {
				since_id = obj.optString("since_id");
				have_next_page = obj.optString("have_next_page");
				JSONArray array = obj.optJSONArray("statuses");
				statuses = new ArrayList<JsonFeed>();
				if(array != null){
					for(int i = 0; i < array.length(); i++){
						JsonFeed json = new JsonFeed();
						JSONObject jsonObj = array.optJSONObject(i);
						json.initFromJsonObject(jsonObj);
						statuses.add(json);
					}
				}
			}
		}else if("100005".equals(strCode)){
		    
		    // Code "100005" counts as an empty last page, not an error: no cursor, no next page
		    // and an empty list.
		    since_id = "";
            have_next_page = "0";
            statuses = new ArrayList<JsonFeed>();
		} else {
			throw new JsonInitException("Api Error    StatusCode:" + strCode + "\nDesc:" + strMsg);
		}
		return this;
	}
	
	

}
