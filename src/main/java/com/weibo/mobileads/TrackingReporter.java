/*
 * Records and sends third-party tracking hits. trackEvent stamps the time and calls sendEvent,
 * which merges device and event parameters into the params field and fills the URL macros. It
 * records the final URL with an expiry time and the original URL, then queues a sweep on a shared
 * single-thread executor. The sweep requests every unexpired recorded URL, so URLs left from
 * earlier events are retried each time a new event arrives.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.net.WeiboApi;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills macros in third-party tracking URLs with device values, records each final URL in
 * preferences and sends the recorded URLs.
 */
public class TrackingReporter {

	/**
	 * Static and single-threaded, so sweeps from every instance run one at a time in the order
	 * they were queued.
	 */
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

	private Context context;

	/**
	 * 默认参数
	 */
	private Map<String, String> params;

	public TrackingReporter(Context context) {
		this.context = context.getApplicationContext();
	}

	private void sendEvent(TrackingEvent trackingEvent) {
		// Replaced on every call; event parameters overwrite device values that share a key.
		params = DeviceInfo.buildDeviceParams(context);
		if (trackingEvent != null && trackingEvent.getParams() != null && trackingEvent.getParams().size() > 0) {
			if (params != null) {
				params.putAll(trackingEvent.getParams());
			}
		}
		String url = trackingEvent.getUrl();

		// replaceAll takes a regex, but these macro names hold only letters and underscores, so
		// they match literally. The three id macros here are removed rather than filled.
		if(url.contains("__IDFA__")){//ios无需存储
			url = url.replaceAll("__IDFA__","");
		}
		if(url.contains("__IDFAMD5__")) {//无需存储
			url = url.replaceAll("__IDFAMD5__", "");
		}
		if(url.contains("__OPENUDID__")){
			url = url.replaceAll("__OPENUDID__","");
		}
		if(url.contains("__ACTION_CODE__")){
			url = url.replaceAll("__ACTION_CODE__", HashUtil.urlEncode(params.get("__ACTION_CODE__")));
		}
		if(url.contains("__ANDROIDID__")) {
			url = url.replaceAll("__ANDROIDID__", HashUtil.urlEncode(params.get("__ANDROIDID__")));
		}
		if(url.contains("__IMEI__")) {
			url = url.replaceAll("__IMEI__", HashUtil.urlEncode(params.get("__IMEI__")));
		}
		if(url.contains("__IMEIORI__")) {
			url = url.replaceAll("__IMEIORI__", HashUtil.urlEncode(params.get("__IMEIORI__")));
		}
		if(url.contains("__UID__")) {
			url = url.replaceAll("__UID__", HashUtil.urlEncode(params.get("__UID__")));
		}
		if(url.contains("__WIFI__")) {
			url = url.replaceAll("__WIFI__", HashUtil.urlEncode(params.get("__WIFI__")));
		}
		if(url.contains("__TERM__")) {
			url = url.replaceAll("__TERM__", HashUtil.urlEncode(params.get("__TERM__")));
		}
		if(url.contains("__LBS__")) {
			url = url.replaceAll("__LBS__", HashUtil.urlEncode(params.get("__LBS__")));
		}
		if(url.contains("__MAC__")){
			url = url.replaceAll("__MAC__", HashUtil.urlEncode(params.get("__MAC__")));
		}
		if(url.contains("__AKEY__")) {
			url = url.replaceAll("__AKEY__", HashUtil.urlEncode(params.get("__AKEY__")));
		}
		if(url.contains("__ANAME__")) {
			url = url.replaceAll("__ANAME__", HashUtil.urlEncode(params.get("__ANAME__")));
		}
		if(url.contains("__OS__")) {
			url = url.replaceAll("__OS__", HashUtil.urlEncode(params.get("__OS__")));
		}
		if(url.contains("__OSVS__")) {
			url = url.replaceAll("__OSVS__", HashUtil.urlEncode(params.get("__OSVS__")));
		}
		if(url.contains("__SCWH__")) {
			url = url.replaceAll("__SCWH__", HashUtil.urlEncode(params.get("__SCWH__")));
		}
		// Fills the epoch-millisecond time set in trackEvent, the same value used for the expiry
		// below.
		if (url.contains("__TS__")){
			url = url.replaceAll("__TS__", HashUtil.urlEncode(String.valueOf(trackingEvent.getTimestamp())));

		}


		// Keyed by the final URL, so recording an identical URL again replaces its expiry instead
		// of adding a second entry.
		PrefsUtil.putLong(context, "cn.com.mma.mobile.tracking.normal", url, getExpiryTime(trackingEvent.getTimestamp()));
		// Keeps the macro template under the same key; the sweep removes both entries together.
		PrefsUtil.putString(context, "cn.com.mma.mobile.tracking.url.ori", url, trackingEvent.getUrl());

		if (this.params != null) {
			// The action code is stored under the URL plus "ad_act_code", the same key the sweep
			// removes.
			String ad_act_code = HashUtil.urlEncode(params.get("__ACTION_CODE__"));
			if (!TextUtils.isEmpty(ad_act_code))
				PrefsUtil.putString(context, "cn.com.mma.mobile.tracking.url.ori", url
						+ "ad_act_code", ad_act_code);
		}
		sendRecorded();
	}

	/**
	 * On a background thread, requests each recorded URL that has not expired. A URL leaves the
	 * records once its server takes it or once it has expired; a failed one is tried again with
	 * the next event.
	 */
	private void sendRecorded() {
		SENDER.execute(new Runnable() {
			@Override
			public void run() {
				SharedPreferences normal = context.getSharedPreferences("cn.com.mma.mobile.tracking.normal", Context.MODE_PRIVATE);
				for (Map.Entry<String, ?> entry : normal.getAll().entrySet()) {
					String url = entry.getKey();
					// The || short-circuits, so an expired URL is dropped without being requested.
					// A failed send leaves both records for the next sweep.
					if ((Long) entry.getValue() < System.currentTimeMillis() || send(url)) {
						normal.edit().remove(url).apply();
						context.getSharedPreferences("cn.com.mma.mobile.tracking.url.ori", Context.MODE_PRIVATE)
								.edit().remove(url).remove(url + "ad_act_code").apply();
					}
				}
			}
		});
	}

	/**
	 * Any exception counts as failure and keeps the URL recorded.
	 */
	private boolean send(String url) {
		try {
			WeiboApi.request(context, 903, "GET", null, url, null, null, false);
			return true;
		} catch (Exception e) {
			return false;
		}
	}



	/**
	 * 计算url失效的近似时间
	 */
	private long getExpiryTime(Long cTime) {
		// Three days is 259200000 ms, which still fits in an int before it is added to the long
		// timestamp.
		return cTime + 3 * 24 * 3600 * 1000;// 3 days
	}


	public void trackEvent(String url, Map<String, String> eventParams) {

		// On an emulator android id, nothing is recorded or sent, and earlier recorded URLs are
		// not swept.
		if (DeviceInfo.isEmulatorAndroidId(context)) {
			return;
		}

		TrackingEvent trackingEvent = new TrackingEvent();

		long prestamp = System.currentTimeMillis();
		trackingEvent.setTimestamp(prestamp);

		trackingEvent.setUrl(url);
		trackingEvent.setParams(eventParams);
		sendEvent(trackingEvent);
	}
}
