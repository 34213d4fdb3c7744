/*
 * Holds one page of topics with paging data: have_next_page as a string, a count, and an integer
 * since_id.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class JsonHotTopicList implements Serializable {
	private String have_next_page;//是否有下一页（0:表示没有，1:表示有）
	private int count;
	private int since_id;
	private ArrayList<JsonHomeTopic> topics = new ArrayList<JsonHomeTopic>();
	
	public int getCount() {
		return count;
	}
	public String getHave_next_page() {
		return have_next_page;
	}
	public int getSince_id() {
		return since_id;
	}
	public ArrayList<JsonHomeTopic> getTopics() {
		return topics;
	}
	
	/**
	 * True only when have_next_page equals "1"; null, empty or "0" all yield false.
	 */
	public boolean isHaveNextPage(){
		return !TextUtils.isEmpty(have_next_page) 
				&& "1".equals(have_next_page);
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setHave_next_page(String have_next_page) {
		this.have_next_page = have_next_page;
	}
	public void setSince_id(int since_id) {
		this.since_id = since_id;
	}
	public void setTopics(ArrayList<JsonHomeTopic> topics) {
		this.topics = topics;
	}
	
}
