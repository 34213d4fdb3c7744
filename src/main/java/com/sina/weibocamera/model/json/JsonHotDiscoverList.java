/*
 * One typed entry of the hot discover list: a type string plus a link to the section object that
 * holds its content.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "json_hot_discover_list")
public class JsonHotDiscoverList implements Serializable {

	private static final long serialVersionUID = 0;

	@DatabaseField
	private String type;
	/**
	 * Stored as a foreign reference, so loading this row also loads the referenced
	 * JsonHotDiscoverObjectType.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private JsonHotDiscoverObjectType obj;

	public JsonHotDiscoverObjectType getObj() {
		return obj;
	}

	public String getType() {
		return type;
	}

	public void setObj(JsonHotDiscoverObjectType obj) {
		this.obj = obj;
	}

	public void setType(String type) {
		this.type = type;
	}
}
