/*
 * Parses the full reply for the discover page. It checks the API "code", then reads the paging
 * cursor, the next-page flag and the "list" of cards. Each card object becomes a
 * JsonDiscoverSectionType, which in turn picks and parses its own section. A failed reply surfaces
 * as a JsonInitException that carries the code and the message.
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

public class JsonDiscoverTypeData extends JsonDataObject implements
		Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("since_id")
	private String sinceId;
	@SerializedName("have_next_page")
	private String haveNextPage;
	@SerializedName("list")
	private List<JsonDiscoverSectionType> cardList;
	/**
	 * The whole reply object, stored only when code is "0"; it stays null on a new instance whose
	 * parse failed on the code.
	 */
	private JSONObject jsonDiscoverTypeDataObj;

	public List<JsonDiscoverSectionType> getCardList() {
		return cardList;
	}

	public String getHaveNextPage() {
		return haveNextPage;
	}

	public JSONObject getJsonDiscoverTypeDataObj() {
		return jsonDiscoverTypeDataObj;
	}

	public String getSinceId() {
		return sinceId;
	}

	public void setCardList(List<JsonDiscoverSectionType> cardList) {
		this.cardList = cardList;
	}

	public void setHaveNextPage(String haveNextPage) {
		this.haveNextPage = haveNextPage;
	}

	public void setJsonDiscoverTypeDataObj(
			JSONObject jsonDiscoverTypeDataObj) {
		this.jsonDiscoverTypeDataObj = jsonDiscoverTypeDataObj;
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonData)
			throws JsonInitException {
		String strCode = jsonData.optString("code");
		String strMsg = jsonData.optString("msg");
		if ("0".equals(strCode)) {
			// Set before the "data" check, so a reply with code "0" but no data is still kept here
			// even though the method then throws.
			jsonDiscoverTypeDataObj = jsonData;
			JSONObject obj = jsonData.optJSONObject("data");
			if (obj != null) {
				sinceId = obj.optString("since_id");
				haveNextPage = obj.optString("have_next_page");
				JSONArray cardArray = obj.optJSONArray("list");
				cardList = new ArrayList<JsonDiscoverSectionType>();
				if(cardArray != null){
				    for(int i = 0; i < cardArray.length(); i++){
	                    JSONObject card = cardArray.optJSONObject(i);
	                    if(card != null){
	                    	JsonDiscoverSectionType disType = new JsonDiscoverSectionType();
	                    	disType.initFromJsonObject(card);
	                        if(disType != null){
	                        	cardList.add(disType);
	                        }
	                    }
                    }
				}
			} else{
			    throw new JsonInitException("Api Error    StatusCode:" + strCode + "\nDesc:" + strMsg);
			}
		} else {
			throw new JsonInitException("Api Error    StatusCode:" + strCode
					+ "\nDesc:" + strMsg);
		}
		return this;
	}

	
}
