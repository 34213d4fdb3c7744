/*
 * Gathers home screen data: categories, banners, topics, the current category and a JsonFeedList
 * of pictures. Categories and banners start empty; topics and pics start null.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class JsonHomePage implements Serializable {
	public ArrayList<JsonHomeCategory> categories = new ArrayList<JsonHomeCategory>();
	public ArrayList<JsonBanner> banners = new ArrayList<JsonBanner>();
	public ArrayList<JsonHomeTopic> topics;
	public String curr_category;
    public JsonFeedList pics;

}
