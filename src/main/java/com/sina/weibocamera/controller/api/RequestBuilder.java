package com.sina.weibocamera.controller.api;

import android.text.TextUtils;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.common.manager.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the URL of a request: the base URL with the parameters as an encoded query. The user's
 * id and token go with them (as BRequest's common parameters), by which the host knows the user.
 */
public class RequestBuilder {

    public static String buildUrl(String url, RequestParams params) {
        Map<String, String> query = new LinkedHashMap<>();
        if (params != null) {
            query.putAll(params.getTextParams());
        }
        if (!TextUtils.isEmpty(UserSession.getAccessToken()) && !query.containsKey("access_token")) {
            query.put("cuid", UserSession.getCurrentUserId());
            query.put("access_token", UserSession.getAccessToken());
        }
        if (query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public static String build(String url, RequestParams params) {
        return buildUrl(url, params);
    }

    private static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
