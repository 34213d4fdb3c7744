/*
 * Wraps a JsonUser for the interested-users section of the feed. It is stored in
 * json_interested_user under a local auto-increment id, with the user kept as a foreign reference.
 */
package com.sina.weibocamera.model.json.feed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonUser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Feed流中，感兴趣用户
 */
@DatabaseTable(tableName = "json_interested_user")
public class JsonInterestedUser extends JsonDataObject implements Serializable {
	private static final long serialVersionUID = 0L;
	/**
	 * ORMLite assigns this id on insert. It never comes from JSON.
	 */
	@DatabaseField(generatedId = true)
	private int id;//用于本地存储的自增id
	/**
	 * Loading the row also loads the referenced user row.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private JsonUser user;

	public JsonInterestedUser() {
	}

	public JsonInterestedUser(JSONObject json) throws ApiException {
		super(json);
	}

	public JsonUser getUser() {
		return user;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json) throws ApiException {
		// The whole object is passed, not a child key, so the user's fields are read from the top
		// level of json.
		JsonUser user = new JsonUser(json);
		this.user = user;
		return this;
	}

	public void setUser(JsonUser user) {
		this.user = user;
	}

}
