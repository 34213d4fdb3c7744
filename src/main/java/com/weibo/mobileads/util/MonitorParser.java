/*
 * Turns a JSON array response into ThirdPartyMonitor objects, one per element, each with show and
 * click URLs and optional timed video-play URLs. Errors are swallowed rather than thrown: an empty
 * response gives null, and parsing that stops part way gives a shorter list.
 */
package com.weibo.mobileads.util;

import android.text.TextUtils;

import com.weibo.mobileads.model.ThirdPartyMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方监测解析器
 */
public class MonitorParser {

	public static List<ThirdPartyMonitor> parseMonitors(String response) {
		List<ThirdPartyMonitor> monitors = null;
		if(!TextUtils.isEmpty(response)){
			try {
				// The list exists before parsing starts, so malformed JSON yields an empty list. A
				// failure at element i keeps elements 0 to i-1. An element that is not an object
				// throws ClassCastException on the cast below and ends the loop.
				monitors = new ArrayList<ThirdPartyMonitor>();
				
				// parsing the response
				JSONArray dataList = new JSONArray(response);				
				if (dataList != null && dataList.length() > 0) {
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jsonObject = (JSONObject) dataList.get(i);
						if (jsonObject != null) {
							ThirdPartyMonitor ein = parseMonitor((JSONObject) dataList
									.get(i));
							monitors.add(ein);
						}
					}
				}
			} catch (Exception e) {
			}			
		}
		return monitors;
	}

	private static ThirdPartyMonitor parseMonitor(JSONObject data) {
		if (data == null)
			return null;
		ThirdPartyMonitor monitor = null;
		try {
			// optString gives "" for an absent key, so both URLs are non-null.
			monitor = new ThirdPartyMonitor(
					data.optString("third_party_show"), 
					data.optString("third_party_click"));
			parseVideoMonitors(data,monitor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return monitor;
	}

	private static void parseVideoMonitors(JSONObject data, ThirdPartyMonitor monitor) throws JSONException {
		JSONArray videoMonitors = data.optJSONArray("third_party_play");
		if(videoMonitors != null && videoMonitors.length() > 0){
			List<Map<Integer, String>> list = new ArrayList<Map<Integer,String>>();
			Set<Integer> videoPlayTimes = new HashSet<Integer>();
			for(int i = 0;i < videoMonitors.length();i ++){
				// getJSONObject throws for a non-object entry; parseMonitor catches it and still
				// returns the monitor with its URLs but no video data.
				JSONObject monitorObj = videoMonitors.getJSONObject(i);
				if(monitorObj != null){
					Map<Integer, String> map = new HashMap<Integer, String>();
					// A missing time reads as 0. Example: entries {time 3, url u} and {time -1,
					// url v} give two maps in the list but only 3 in the play-time set.
					int time = monitorObj.optInt("time");
					String url = monitorObj.optString("url");
					
					map.put(time, url);
					list.add(map);
					if(time >= 0){
						videoPlayTimes.add(time);
					}
				}
			}
			
			// The setters run only for non-empty collections, so the fields otherwise stay null.
			if(list.size() > 0)
				monitor.setVideoMonitors(list);
			
			if(videoPlayTimes.size() > 0)
				monitor.setVideoPlayTimes(videoPlayTimes);
		}
	}	
}
