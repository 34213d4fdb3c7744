/*
 * Holds one discover tab (id, title, type and icon URL) in three ways: filled from a JSONObject by
 * initFromJsonObject, mapped by Gson through the serialized names, and stored as a row of the
 * json_discover_tab table. The getters and setters only read and write the fields.
 */
package com.sina.weibocamera.model.json.discover;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "json_discover_tab")
public class JsonDiscoverTabType extends JsonDataObject implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * This is not a database field, and it is transient, so Java serialization and Gson's default
	 * rules both skip it. It lives only in memory and is false after a load or a parse.
	 */
	public transient boolean mIsSelcected = false;

	/**
	 * The primary key, so rows in json_discover_tab are keyed by the server's tid.
	 */
	@DatabaseField(id = true)
	@SerializedName(value = "tid")
	private String tID;

	@DatabaseField
	@SerializedName(value = "name")
	private String tTitle;

	@DatabaseField
	@SerializedName(value = "type")
	private String type;

	@DatabaseField
	@SerializedName(value = "icon_url")
	public String icon_url;

	public JsonDiscoverTabType() {
	}

	public JsonDiscoverTabType(JSONObject json) throws ApiException {
		super(json);
	}

	public String getType() {
		return type;
	}

	public String gettID() {
		return tID;
	}

	public String gettTitle() {
		return tTitle;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws ApiException {
		// A missing key becomes an empty string, not null. icon_url is read here as well as by the
		// Gson mapping.
		this.tID = json.optString("tid");
		this.icon_url = json.optString("icon_url");
		this.tTitle = json.optString("name");
		this.type = json.optString("type");
		return this;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void settID(String tID) {
		this.tID = tID;
	}

	public void settTitle(String tTitle) {
		this.tTitle = tTitle;
	}

}
