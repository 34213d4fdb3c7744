/*
 * Sends GET or POST requests through HttpClient once the app may use the network. requestString
 * and requestStream go through execute to executeWithProxy, which copies headers, builds a POST
 * body with BundleEntityFactory and configures an HttpRequest. buildResponse then adds cookies,
 * runs it, normalizes response headers and flags non-2xx statuses.
 */
package com.sina.weibo.http.request;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.http.multipart.BundleEntityFactory;
import com.sina.weibo.net.HttpResponse;
import com.sina.weibo.net.http.HttpClient;
import com.sina.weibo.net.http.HttpMethod;
import com.sina.weibo.net.http.HttpRequest;
import com.sina.weibo.net.http.HttpResult;

import java.io.InputStream;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HttpHelper {
	/**
	 * Holds the permission types that may run in the background when requestFilter is true.
	 */
	private static final ErrorCodeSet retryErrorCodes = ErrorCodeSet
			.getInstance();

	static public int connectTimeout = 30000;

	static public int readTimeout = 60000;

	static public int bufferSize = 8192;

	static public int maxCount = 200;

	public static String requestString(Context context, int permissionType,
			String method, Bundle headers, String url, Bundle params,
			Bundle body, boolean requestFilter)
			throws WeiboException, HttpException {
		// isStream false makes the response come back as text; there is no cookie map and
		// redirects are followed.
		HttpResponse rsp = execute(context, url, method, params, body,
				headers, permissionType, false, requestFilter, null, true);
		if (rsp != null && rsp.exception != null) {
			throw new WeiboException(rsp.exception);
		}
		return rsp.getResponseText();
	}

	public static InputStream requestStream(Context context, String url,
			String method, Bundle params, Bundle body,
			Bundle headers, int permissionType, boolean requestFilter)
			throws WeiboException, HttpException {
		HttpResponse rsp = execute(context, url, method, params, body,
				headers, permissionType, true, requestFilter, null, true);
		if (rsp != null && rsp.exception != null) {
			throw new WeiboException(rsp.exception);
		}
		return rsp.getInputStream();
	}

	// In the background only the listed request types may go out.
	private static boolean checkNetworkPermission(boolean requestFilter,
			int permissionType, Context context) throws HttpException {
		// Foreground means the top activity of the most recent task belongs to this app's package.
		boolean isForegound = isAppInForeground(context);
		
		// Example: in the background with requestFilter true, permissionType 907 passes, but 903,
		// or any type with requestFilter false, throws.
		if (isForegound
				|| (requestFilter && retryErrorCodes
						.contains(Integer.valueOf(permissionType)))) {
			return true;
		}
		throw new HttpException("backgroud data forbidden . permission deny");
	}

	public static HttpResponse execute(Context context, String url,
			String method, Bundle params, Bundle body, Bundle headers,
			int permissionType, boolean isStream, boolean requestFilter,
			Map<String, String> map, boolean bFollowRedirects)
			throws WeiboException, HttpException {
		return executeWithProxy(context, url, method, params, body, headers,
				permissionType, isStream, requestFilter, map, bFollowRedirects,
				null);
	}

	private static HttpResponse buildResponse(int permissionType,
			HttpRequest request, Map<String, String> map) {
		// The map entries become one Cookie header: {a=1, b=2} gives "a=1;b=2" in HashMap order,
		// with the trailing semicolon cut, and an empty map gives an empty Cookie value.
		if (map != null) {
			StringBuilder cookie = new StringBuilder();
			Iterator<Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				cookie.append(key + "=" + val);
				cookie.append(";");
			}
			String value = "";
			if (cookie.length() > 0)
				value = cookie.subSequence(0, cookie.length() - 1).toString();
			Map<String, String> cookieMap = new HashMap<String, String>();
			cookieMap.put("Cookie", value);
			// With existing headers, putAll overwrites any Cookie already there.
			if (request.headers == null || request.headers.size() <= 0)
				request.setHeaders(cookieMap);
			else
				request.headers.putAll(cookieMap);
		}
		// followRedirects also decides whether a non-2xx status becomes an error: with it off, a
		// 302 comes back without an exception so the caller can read it.
		boolean bFollowRedirect = request.followRedirects;
		HttpResult result = new HttpClient().execute(request);
		// Normalizing before HttpResponse wraps the result means the status line is already under
		// "statusline".
		result.responseHeaders = normalizeHeaders(result.responseHeaders);
		HttpResponse response = new HttpResponse(result);
		int errorCode = response.getStatusCode();
		// Example: status 404 with redirects on and no earlier exception sets "Invalid response
		// from server: 404"; an exception set earlier is kept instead.
		if ((errorCode < 200 || errorCode >= 300) && bFollowRedirect
				&& response.exception == null)
			response.exception = new WeiboException(String.format(
					"Invalid response from server: %s",
					new Object[] { Integer.valueOf(errorCode) }));
		return response;
	}

	public static HttpResponse executeWithProxy(Context context, String url,
			String method, Bundle params, Bundle body, Bundle headers,
			int permissionType, boolean isStream, boolean requestFilter,
			Map<String, String> map, boolean bFollowRedirects, Proxy proxy)
			throws HttpException, WeiboException {
		// The permission check comes first, so a denied request throws before anything is built.
		checkNetworkPermission(requestFilter, permissionType, context);
		HttpRequest request = null;
		// Only GET and POST are accepted; an empty method or any other method throws.
		if (TextUtils.isEmpty(method)) {
			throw new WeiboException("Invalid HTTP method");
		} else if ("GET".equals(method) || "POST".equals(method)) {
			request = new HttpRequest(url);
		} else {
			throw new WeiboException("Invalid HTTP method");
		}
		if (params == null) {
			params = new Bundle();
		}
		Map<String, String> requestHeaders = new HashMap<String, String>();
		String key;
		// Only string header values are copied; Bundle.getString gives null for values of other
		// types.
		if (headers != null && !headers.isEmpty()) {
			for (Iterator<String> iter = headers.keySet().iterator(); iter
					.hasNext();) {
				key = iter.next();
				requestHeaders.put(key, headers.getString(key));
			}
		}
		HttpRequest.Holder entity = null;
		HttpMethod httpMethod = HttpMethod.GET;
		// A body is built only for POST, so a GET ignores body; buildEntity runs before setHeaders
		// and may add Content-type to requestHeaders.
		if ("POST".equals(method)) {
			httpMethod = HttpMethod.POST;
			entity = BundleEntityFactory.buildEntity(body, requestHeaders);
		}
		request.setMethod(httpMethod);
		request.setHeaders(requestHeaders);
		request.setGetParams(params);
		request.setBody(entity);
		request.setProxy(proxy);
		request.setFollowRedirects(bFollowRedirects);
		if (isStream) {
			request.setStreamResponse(true);
		} else {
			request.setReturnString(true);
		}
		return buildResponse(permissionType, request, map);
	}

	public static boolean isAppInForeground(Context context) {
		// A null context counts as background, so checkNetworkPermission can then pass only
		// through the filter set.
		if (context != null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);
			int size = tasks.size();
			for (int i = 0; i < size; i++) {
				ComponentName component = tasks.get(i).topActivity;
				String packageName = component.getPackageName();
				if (!TextUtils.isEmpty(packageName)) {
					if (packageName.equals(context.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// The status line comes under the null key; store it as "statusline".
	private static Map<String, List<String>> normalizeHeaders(
			Map<String, List<String>> headers) {
		// A new map is returned in every case, empty when headers is null, so callers never
		// receive null.
		Map<String, List<String>> now_headers = new HashMap<String, List<String>>();
		if (headers != null) {
			// Removing the null key from a copy leaves the response's original header map
			// unchanged.
			Map<String, List<String>> copy = new HashMap<String, List<String>>();
			copy.putAll(headers);
			try {
				List<String> statusLine = copy.remove(null);
				if (statusLine != null) {
					copy.put("statusline", statusLine);
				}
				now_headers.putAll(copy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return now_headers;
	}
}
