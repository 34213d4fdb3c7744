/*
 * Serializable holder for one set of tracking URLs, filled by MonitorParser. It keeps an
 * impression URL and a click URL. For video it keeps a list of single-entry maps from play time to
 * URL, plus the set of those times.
 */
package com.weibo.mobileads.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThirdPartyMonitor implements Serializable {

	private List<Map<Integer,String>> videoMonitors;
	private String showUrl;
	private String clickUrl;
	private Set<Integer> videoPlayTimes;
	
	public ThirdPartyMonitor(String showUrl,String clickUrl){
		this.showUrl = showUrl;
		this.clickUrl = clickUrl;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	
	public String getShowUrl() {
		return showUrl;
	}
	
	public void setVideoMonitors(List<Map<Integer, String>> videoMonitors) {
		this.videoMonitors = videoMonitors;
	}
	
	public void setVideoPlayTimes(Set<Integer> videoPlayTimes) {
		this.videoPlayTimes = videoPlayTimes;
	}
	
	/**
	 * The video fields print as null when their setters were never called.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("monitorUrl:").append(showUrl)
		.append(", monitorClickUrl")
		.append(clickUrl)
		.append(", videoPlayTimeSet:")
		.append(videoPlayTimes)
		.append(", videoMonitorsList:")
		.append(videoMonitors);
		
		return sb.toString();
	}
}
