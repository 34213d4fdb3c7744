/*
 * Parses an advertisement response: the status code must be "0", and then the ad's id, url and
 * schema are read from its data object.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 氢气球广告
 * 
 */
public class JsonBubbleAd extends JsonDataObject implements Serializable {
	/**
	 * The Gson names match the keys inside the data object, not the top-level response.
	 */
	@SerializedName("id")
	private String id;
	@SerializedName("url")
	private String url;
	@SerializedName("schema")
	private String schema;

	public JsonBubbleAd(String jsonString) throws ApiException {
		super(jsonString);
	}

	public String getId() {
		return id;
	}


	public String getSchema() {
		return schema;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Any code other than "0", including a missing code, throws ApiException carrying the code and
	 * desc text. A missing data object leaves all three fields null. The fields are filled in
	 * place and the method returns null, so results are read through the getters.
	 */
	@Override
	public JsonDataObject initFromJsonObject(JSONObject obj) throws ApiException {
		String statusCode = obj.optString("code");
		String statusDesc = obj.optString("desc");
		if (!"0".equals(statusCode)) {
			throw new ApiException("Api Error    StatusCode:" + statusCode + "\nDesc:" + statusDesc);
		}

		JSONObject dataJSONObject = obj.optJSONObject("data");
		if (dataJSONObject != null) {
		    id = dataJSONObject.optString("id");
			url = dataJSONObject.optString("url");
			schema = dataJSONObject.optString("schema");
		}
		return null;
	}


	public void setId(String id) {
		this.id = id;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
