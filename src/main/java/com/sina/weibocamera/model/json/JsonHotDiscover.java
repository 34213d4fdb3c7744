/*
 * Persisted and deserialized root of the hot discover screen: a row keyed by tid with a picture
 * paging cursor, a next-page flag and a list of typed sections. Each section is a
 * JsonHotDiscoverList.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "json_hot_discover")
public class JsonHotDiscover implements Serializable {

	private static final long serialVersionUID = 0;

	@DatabaseField(id = true)
	public String tid;
	@SerializedName("pic_since_id")
	@DatabaseField
	private String sinceID;
	/**
	 * Kept as an int rather than a boolean, and left at 0 when the key is absent.
	 */
	@SerializedName("pic_have_next_page")
	@DatabaseField
	private int haveNextPage = 0;
	@SerializedName("list")
	@ForeignCollectionField
	private ArrayList<JsonHotDiscoverList> dataList;

	public ArrayList<JsonHotDiscoverList> getDataList() {
		return dataList;
	}

	public int getHaveNextPage() {
		return haveNextPage;
	}

	public String getSinceID() {
		return sinceID;
	}

	public void setDataList(ArrayList<JsonHotDiscoverList> dataList) {
		this.dataList = dataList;
	}

	public void setHaveNextPage(int haveNextPage) {
		this.haveNextPage = haveNextPage;
	}

	public void setSinceID(String sinceID) {
		this.sinceID = sinceID;
	}
}
