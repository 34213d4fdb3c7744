/*
 * Holds an image's width, height and croped value, all kept as strings read with optString, so a
 * missing key becomes an empty string.
 */
package com.sina.weibocamera.model.json;

import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class JsonImg extends JsonDataObject implements Serializable {
	
	public String width;
	public String height;
	public String croped;

    /**
     * This JSONObject constructor is the only one, so every JsonImg is built from parsed JSON.
     */
    public JsonImg(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonObject)
			throws ApiException {
		width = jsonObject.optString("width");
		height = jsonObject.optString("height");
		croped = jsonObject.optString("croped");
		return this;
	}
	
	
}
