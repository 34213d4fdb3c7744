/*
 * Holds one topic with its id, title, description, icon and picture URLs, an involved_count kept
 * as a string, and a list of picture URLs. Getters use camelCase names while setters keep the
 * underscored field names, so getIconUrl pairs with setIcon_url.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class JsonHomeTopic implements Serializable {
	private String id;
	private String title;
	private String description;
	private String icon_url;
	private String pic_url;
	private String involved_count;
	/**
	 * Starts as an empty list, so getPics returns a list rather than null unless setPics is given
	 * null.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	
	public String getDescription() {
		return description;
	}
	public String getIconUrl() {
		return icon_url;
	}
	public String getId() {
		return id;
	}
	public String getInvolvedCount() {
		return involved_count;
	}
	public String getPicUrl() {
		return pic_url;
	}
	public ArrayList<String> getPics() {
		return pics;
	}
	public String getTitle() {
		return title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setInvolved_count(String involved_count) {
		this.involved_count = involved_count;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
