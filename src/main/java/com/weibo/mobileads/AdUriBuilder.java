/*
 * Builds the internal dxmsg URIs for ad actions; each helper fills the "a" action and an optional
 * "u" target, then builderUri joins them into a query string.
 */
package com.weibo.mobileads;

import android.net.Uri;

import java.util.HashMap;

/**
 * Ad Uri Builder
 */
public class AdUriBuilder {

	/**
	 * Appends each entry as key=encoded value followed by "&", so action open with a=app ends in
	 * "open?a=app&" with a trailing separator; HashMap order decides the parameter order, and a
	 * null value throws when toString is called.
	 */
	public static Uri builderUri(String action, HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder("dxmsg://mobileads.dx.cn/");
        builder.append(action).append("?");
        if (params != null && params.size() > 0) {
        	for (String key : params.keySet()) {
                builder.append(key).append("=").append((Uri.encode(params.get(key).toString()))).append("&");
            }
        }
        return Uri.parse(builder.toString());
	}

    // clickad?a=clickad
    public static Uri clickAdUri() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "clickad");
        return builderUri("clickad", params);
    }

    // open?a=app&u=encodeUrl
    public static Uri appUri(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "app");
        params.put("u", url);
        return builderUri("open", params);
    }

    // open?a=map&u=encodeUrl
    public static Uri mapUri(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "map");
        params.put("u", url);
        return builderUri("open", params);
    }

    // open?a=browser&u=encodeUrl
    public static Uri browserUri(String k) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "browser");
        // k is encoded into the search URL. The whole URL is then encoded once as the u value.
        params.put("u", "http://www.baidu.com/s?wd=" + Uri.encode(k));
        return builderUri("open", params);
    }

    // open?a=call&u=tel:
    public static Uri callUri(String u) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "call");
        params.put("u", "tel:" + u);
        return builderUri("open", params);
    }

    // open?a=openUrl&u=
    public static Uri openUrlUri(String u) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "openUrl");
        params.put("u", u);
        return builderUri("open", params);
    }

    /**
     * Unlike the other open helpers, this one sends no u value, only the action.
     */
    public static Uri downloadAndRunUri() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "downloadAndRun");
        return builderUri("open", params);
    }

}
