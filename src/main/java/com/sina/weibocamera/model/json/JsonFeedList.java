/*
 * Carries one page of a feed listing: the feeds under the JSON key statuses, the paging fields
 * have_next_page and since_id, a total count, a code and message, and a list of recommendations.
 * Both lists start empty, so getFeeds and getRecommends return a list rather than null, unless
 * setFeeds is given null.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class JsonFeedList implements Serializable {
	
	/**
	 * Gson reads the JSON array named statuses into this field.
	 */
	@SerializedName("statuses")
	private List<JsonFeed> feeds;
	private String have_next_page;
	private String since_id;
    private String total_number;
    public String code;
    public String msg;

    private ArrayList<JsonFeedRecommend> recommends = new ArrayList<>();

	public JsonFeedList() {
		super();
		feeds = new ArrayList<JsonFeed>();
	}

	public List<JsonFeed> getFeeds() {
		return feeds;
	}
    public ArrayList<JsonFeedRecommend> getRecommends() {
        return recommends;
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

	/**
	 * 是否有下一页
	 */
	public boolean hasNextPage() {
		// Returns true only when have_next_page is exactly "1"; null, "" and "0" all give false.
		return !TextUtils.isEmpty(have_next_page) 
				&& "1".equals(have_next_page);
	}
	
	public void setFeeds(List<JsonFeed> feeds) {
		this.feeds = feeds;
	}

	public void setHave_next_page(String have_next_page) {
		this.have_next_page = have_next_page;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}
}
