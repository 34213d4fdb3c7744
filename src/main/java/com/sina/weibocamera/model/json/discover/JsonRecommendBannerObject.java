/*
 * Holds one banner entry: title, subtitle, button title, picture URL and a "schema" string, all
 * read as text by initFromJsonObject. JsonDiscoverBannerSection builds one of these for each
 * element of its "banners" array.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

public class JsonRecommendBannerObject extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;
	@SerializedName("schema")
	private String schema;
	@SerializedName("subtitle")
	private String subtitle;
	@SerializedName("pic_url")
	private String picUrl;
	
	@SerializedName("title")
	private String title;
	@SerializedName("button_title")
	private String button_title;
	private int pic;
	public JsonRecommendBannerObject(){
		
	}
	public JsonRecommendBannerObject(JSONObject json) throws JsonInitException {
		super(json);
	}

	public String getButton_title() {
		return button_title;
	}

	public int getPic() {
		return pic;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getSchema() {
		return schema;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setButton_title(String button_title) {
		this.button_title = button_title;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws JsonInitException {
		subtitle = json.optString("subtitle");
		picUrl = json.optString("pic_url");
		title = json.optString("title");
		button_title = json.optString("button_title");
		schema = json.optString("schema");
		return this;
	}
}
