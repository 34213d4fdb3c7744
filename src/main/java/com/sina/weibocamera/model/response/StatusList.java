/*
 * Parses a paged feed list from a JSON object whose code, msg and data fields drive the result.
 * Feeds and paging fields are filled only on success.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusList extends JsonDataObject implements Serializable {

	/**
	 * Mapped to the statuses key, the same key initFromJsonObject reads by hand.
	 */
	@SerializedName("statuses")
	private List<JsonFeed> feeds;
	public String code;
	public String msg;
	private String since_id;
	/**
	 * 0表示没有下一页 1表示有下一页
	 */
	private String have_next_page;
	private String total_number;

	public StatusList() {
		super();
	}

	public StatusList(String json) throws JsonInitException {
		super(json);
	}

	public List<JsonFeed> getFeeds() {
		return feeds;
	}

	public String getHave_next_page() {
		return have_next_page;
	}

	public String getSince_id() {
		return since_id;
	}

	public String getTotal_number() {
		return total_number;
	}

	public void setFeeds(List<JsonFeed> feeds) {
		this.feeds = feeds;
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject json)
			throws JsonInitException {
		code = json.optString("code");
		msg = json.optString("msg");
		// Only code "0" with a data object updates feeds and paging; for example, code "1" leaves
		// feeds and since_id unchanged, which is null on a fresh instance.
		if ("0".equals(code)) {
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				JSONArray feedList = data.optJSONArray("statuses");
				// Replaced with an empty list even when statuses is missing, so a success response
				// never leaves feeds null.
				feeds = new ArrayList<JsonFeed>();
				if (feedList != null) {
					for (int i = 0; i < feedList.length(); i++) {
						JSONObject statusObj = feedList.optJSONObject(i);
						// Non-object entries are skipped, so [obj, 5, obj] yields two feeds.
						if (statusObj != null) {
							JsonFeed feed = new JsonFeed(JsonFeed.TYPE_HOME);
							feed.initFromJsonObject(statusObj);
							if (feed != null) {
								feeds.add(feed);
							}
						}
					}
				}

				// optString yields an empty string for a missing key, not null.
				since_id = data.optString("since_id");
				have_next_page = data.optString("have_next_page");
				total_number = data.optString("total_number");

			}
		}
		return this;
	}
}
