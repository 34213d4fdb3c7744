/*
 * Holds one tracking hit: the target URL, its creation time and the parameters that fill its
 * macros.
 */
package com.weibo.mobileads;

import java.util.Map;

public class TrackingEvent {
	public String adId = null;
	public Map<String, String> headers = null;

	private String url = null; // 跟踪url
	private long timestamp = 0; // 跟踪的时间戳
	/**
	 * TrackingReporter puts these over the device parameters, so an entry here replaces the device
	 * value for the same macro.
	 */
	public Map<String, String> params = null;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

}
