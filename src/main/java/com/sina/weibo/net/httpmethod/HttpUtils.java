/*
 * Static helpers for building query strings and sending GET or POST requests through
 * HttpClientNetworkRequests. openUrlForResult is the core path: validPermission can first refuse
 * the request while the app is in the background. It then checks the method, copies the header
 * Bundle into a map, composes a body for POST and fills an HttpRequestEntity.
 * executeHttpRequestWithCookies adds a Cookie header, runs the request, renames the null header
 * key and marks non-2xx responses. The stream, string and entity-posting helpers wrap
 * openUrlForResult, and getNetworkState reports the connection type.
 */
package com.sina.weibo.net.httpmethod;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.HttpResult;
import com.sina.weibo.net.engine.HttpClientNetworkRequests;
import com.sina.weibo.net.engine.HttpRequestEntity;
import com.sina.weibo.net.engine.HttpResultEntity;
import com.sina.weibo.net.engine.RequestType;
import com.sina.weibo.net.utils.MultilEntityComposer2;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class HttpUtils {
	
	/**
	 * Connection kinds returned by getNetworkState; NOTHING means no active network is available.
	 */
	public static enum NetworkState{
		NOTHING,
		MOBILE,
		WIFI
	}

	public static int TIMEOUT = 30000;
	public static final int REQUEST_TIMEOUT = 120*1000;
	
	public static int UPLOAD_TIMEOUT = 60 * 1000;	
	public static int SOCKET_BUFFER_SIZE = 8192;	
	public static int HTTP_STATUS_OK = 200;		
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	public static final String GZIP_FILE_NAME = "GZIP_FILE_NAME";
	public static final String TYPE_FILE_NAME = "TYPE_FILE_NAME";
	
	/**
	 * Created lazily on the first getPhoneSystem call and then reused; the lazy creation is not
	 * synchronized.
	 */
	private static Reflection reflection;
	
	/**
	 * Request codes that validPermission consults when a request is made while the app is not in
	 * the foreground.
	 */
	private static final Whitelists whitelists = Whitelists.createDefault();
	

	public static String appendUrlParams(String url, Bundle params) {
        if (params != null && !params.isEmpty()) {
			// The Bundle is first encoded by encodeUrl, so non-string values become empty values
			// in the query.
			return appendUrlParams(url, HttpUtils.encodeUrl(params));
		} else {
			return url;
		}
		
	}

	public static String appendUrlParams(String url, String params) {
        if (!TextUtils.isEmpty(params)) {
            String fragment = null;
            int indexOfFragment;
            // The fragment is cut off first so the new parameters land before '#', then it is
            // re-attached at the end.
            if (url.contains("#")) {
                indexOfFragment = url.indexOf("#");
                fragment = url.substring(indexOfFragment);
                url = url.substring(0, indexOfFragment);
            }
            if (url.indexOf('?') != -1
                    && url.indexOf('?') != url.length() - 1) {
                url += "&" + params;
            } else {
                url += (url.endsWith("?") ? "" : "?") + params;
            }
            if (!TextUtils.isEmpty(fragment)) {
                url += fragment;
            }
        }
        return url;
    }

    public static void closeQuietly(Closeable closeable) {
        if(closeable != null)
            try {
                closeable.close();
            } catch(IOException ioexception) { }
    }

  
	/**
	 * Parses "a=1&b=2" into a bundle. A pair without '=', such as an empty string, is skipped, and
	 * "a=" gives an empty value. In "a=b=c" only "b" is kept, and a repeated key keeps its last
	 * value. Null input gives an empty bundle.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle bundle = new Bundle();
		int index = 0;
		if (s != null) {
			String[] params = s.split("&");
			String[] value;
			while (index < params.length) {
				// The -1 limit keeps trailing empty strings, so "a=" splits into "a" and ""
				// instead of a lone "a" that would be skipped.
				value = params[index].split("=", -1);
				if (value.length > 1) {
					bundle.putString(urlDecode(value[0]), urlDecode(value[1]));
				}
				index ++;
			}
		}
		return bundle;
	}

	/**
	 * Keys follow the Bundle's key-set order. getString returns null for non-string values, and
	 * urlEncode turns null or empty text into "", so {n: 5} encodes as "n=". A null Bundle gives
	 * "".
	 */
	public static String encodeUrl(Bundle parameters) {
		boolean first = true;
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(urlEncode(key) + "=" + urlEncode(parameters.getString(key)));
			}
			return sb.toString();			
		} else {
			return "";
		}
	}
	
	/**
	 * currNetStateCode is not read here; the cookies map, if given, becomes a single Cookie header
	 * on request before it is sent.
	 */
	private static HttpResult executeHttpRequestWithCookies(int currNetStateCode, HttpRequestEntity request, Map<String, String> cookies){
		if (null != cookies) {
			StringBuilder sb = new StringBuilder();
			Map.Entry<String, String> it;
			String key = null;
			String value = null;
			for (Map.Entry<String, String> stringStringEntry : cookies.entrySet()) {
				it = stringStringEntry;
				key = it.getKey();
				value = it.getValue();
				// Keys and values are written as they are, without encoding; for example
				// {"a":"1","b":"2"} joins to "a=1;b=2" once the trailing ';' is removed.
				sb.append(key + "=" + value);
				sb.append(";");
			}
			// Removes the last separator
			String string = sb.length() > 0 ? sb.subSequence(0, sb.length() - 1).toString() : "";
			Map<String, String> cookieHeaders = new HashMap<String, String>();
			cookieHeaders.put("Cookie", string);
			// An existing non-empty header map is merged into, overwriting any Cookie entry it
			// already holds; otherwise the map is replaced by one holding only Cookie.
			if (null != request.header && request.header.size() > 0) {
				request.header.putAll(cookieHeaders);
			} else {
				request.setHeader(cookieHeaders);
			}
		}
		boolean autoRedirect = request.autoRedirect;
		HttpResultEntity resultEntity = new HttpClientNetworkRequests().request(request);
		resultEntity.responseHeader = fixResponseHeader(resultEntity.responseHeader);
		HttpResult httpResult = new HttpResult(resultEntity);
		int statusCode = httpResult.getResponseStatusCode();
		// Only when autoRedirect was requested: a status outside 200–299 such as 404 with no
		// earlier error gets "Invalid response from server: 404" as its exception, and the result
		// is still returned rather than thrown.
		if ((statusCode < 200 || statusCode >= 300) && autoRedirect && httpResult.WeiboException == null) {
			httpResult.WeiboException = new WeiboIOException(String.format(
					"Invalid response from server: %s", statusCode));
		}
		return httpResult;
	}
	
	/**
	 * Returns a new map, empty for null input, so the header map passed in is never modified.
	 */
	private static Map<String, List<String>> fixResponseHeader(Map<String, List<String>> responseHeader){
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		
		if(responseHeader != null){
			Map<String, List<String>> inner_map = new HashMap<String, List<String>>();
			inner_map.putAll(responseHeader);
			try {
				// HashMap allows a null key; the status line stored under it is moved to the key
				// "statusline" so later lookups need no null key.
				List<String> statusline = inner_map.remove(null);
				if(statusline != null)
					inner_map.put("statusline", statusline);
				
				ret.putAll(inner_map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	@Deprecated
	public static String getCompleteUrl(String url,Bundle params){
		StringBuilder sb = new StringBuilder();
		String[] baseUrls = url.split("\\?");
		if (baseUrls.length == 2) {
			sb.append(baseUrls[0]).append("?");
			String[] paramArrays = baseUrls[1].split("&");
			boolean first = true;
			for (String paramVar : paramArrays) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				int equalIndex = paramVar.indexOf("=");
				if (equalIndex > 0) {
					sb.append(URLEncoder.encode(paramVar.substring(0, equalIndex))).append("=").append(
							URLEncoder.encode(paramVar.substring(equalIndex + 1, paramVar.length())));
				} else {
					sb.append(paramVar);
				}
			}
			if (null != params && !params.isEmpty()) {
				sb.append("&").append(HttpUtils.encodeUrl(params));
			}
		} else {
			sb.append(url).append("?").append(HttpUtils.encodeUrl(params));
		}
		return sb.toString();
	}
	
	public static NetworkState getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		String phoneSystem = HttpUtils.getPhoneSystem();
		// When the platform version property matches either listed value, a missing or unavailable
		// network is reported as MOBILE instead of NOTHING.
		if (!TextUtils.isEmpty(phoneSystem)
				&& (phoneSystem.equals("Ophone OS 2.0") || phoneSystem.equals("OMS2.5"))) {
			if (null == network || !network.isAvailable()) {
				return NetworkState.MOBILE;
			} else {
				if (network.getType() == ConnectivityManager.TYPE_MOBILE)
					return NetworkState.MOBILE;
				return NetworkState.WIFI;
			}
		}
		if (null == network || !network.isAvailable()) {
			return NetworkState.NOTHING;
		} else {
			// Any available non-mobile network type, not only Wi-Fi, is reported as WIFI.
			if (network.getType() == ConnectivityManager.TYPE_MOBILE)
				return NetworkState.MOBILE;
			return NetworkState.WIFI;
		}
	
	}

	/**
	 * Asks the reflection helper to call get on android.os.SystemProperties with the platform
	 * version key and an empty default; any exception is printed and null is returned.
	 */
	private static String getPhoneSystem(){
		String phoneSystem = null;
		if(null == reflection){
			reflection = new Reflection();
		}
		try{
			Object systemProperties = reflection.newInstance("android.os.SystemProperties", new Object[0]);
			phoneSystem = (String) reflection.invokeMethod(systemProperties, "get", new Object[]{"apps.setting.platformversion", ""});
		}catch (Exception e){
			e.printStackTrace();
		}
		return phoneSystem;
	}
    /**
     * A null context counts as not in the foreground. Otherwise the single most recent task's top
     * activity package is compared with this app's package name.
     */
    public static boolean isAppForground(Context mContext) {
        if (mContext == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        int tasksCount = tasks.size();
        for (int i = 0; i < tasksCount; i++) {
            String pgkNmae = tasks.get(i).topActivity.getPackageName();
            if (!TextUtils.isEmpty(pgkNmae)
                    && pgkNmae.equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static HttpResult openUrlForResult(Context context, String url,
			String method, Bundle params, Bundle body, Bundle header,
			int networkState, boolean forceStream,
			boolean deny_bak_data_in_back, Map<String, String> cookies, boolean autoRedirect)
			throws WeiboIOException, BackgroudForbiddenException {
		
		return openUrlForResult(context, url, method, params, body, header, networkState, forceStream, deny_bak_data_in_back, cookies, autoRedirect, null);
	}

	/**
	 * The permission check runs before anything is built, so a background request is rejected
	 * without touching the network. The method must be exactly "GET" or "POST", compared
	 * case-sensitively.
	 */
	public static HttpResult openUrlForResult(Context context, String url,
			String method, Bundle params, Bundle body, Bundle header,
			int networkState, boolean forceStream,
			boolean deny_bak_data_in_back, Map<String, String> cookies, boolean autoRedirect,Proxy proxy)
			throws BackgroudForbiddenException, WeiboIOException {

		validPermission(deny_bak_data_in_back, networkState, context);

		if (TextUtils.isEmpty(method)
				|| (!(HttpUtils.METHOD_GET.equals(method)) && !(HttpUtils.METHOD_POST
				.equals(method)))) {
			throw new WeiboIOException("Invalid HTTP method");
		}
		HttpRequestEntity request = new HttpRequestEntity(url);
		if (params == null) {
			params = new Bundle();
		}
		Map<String, String> headers = new HashMap<String, String>();
		// Header values are read with getString, so a non-string Bundle value is put into the map
		// as null.
		if (null != header && !header.isEmpty()) {
			Set<String> keySet = header.keySet();
			for (String key : keySet) {
				headers.put(key, header.getString(key));
			}
		}
		HttpRequestEntity.RequestBody requestBody = null;
		RequestType requestType = RequestType.GET;
		boolean isPostMethod = HttpUtils.METHOD_POST.equals(method);
		// Only POST gets a body, composed from the body Bundle with the headers map; a GET request
		// keeps the null body.
		if (isPostMethod) {
			requestType = RequestType.POST;
			requestBody = MultilEntityComposer2.createEntity(body, headers);
		}
		request.setType(requestType);
		request.setHeader(headers);
		request.setGetParams(params);
		request.setRequestBody(requestBody);
		request.setProxy(proxy);
		
		request.setAutoRedirect(autoRedirect);
		// Selects whether the response is handed back as an input stream or read into a string.
		if(forceStream){
			request.setForceInputStream(true);
		}else{
			request.setForceString(true);
		}

		return executeHttpRequestWithCookies(networkState, request, cookies);
	}

	/**
	 * Sends with autoRedirect true, so a non-2xx status sets WeiboException, which is rethrown
	 * here as WeiboIOException instead of returning a stream.
	 */
	public static InputStream openUrlStream(Context context, String url,String method, Bundle params, Bundle body, Bundle header,int networkState, boolean deny_bak_data_in_back)
			throws WeiboIOException, BackgroudForbiddenException {
		HttpResult result = openUrlForResult(context, url, method, params, body, header, networkState, true, deny_bak_data_in_back, null, true);
		if (null == result || null == result.WeiboException) {
			return result.getResponseInputStream();
		} else {
			throw new WeiboIOException(result.WeiboException);
		}
	}

	/**
	 * Parameter order differs from openUrlForResult: networkState, method and params come before
	 * url. A non-2xx status is rethrown as WeiboIOException.
	 */
	public static String openUrlString(Context context, int networkState,String method,Bundle params, String url, Bundle body, Bundle header, boolean deny_bak_data_in_back)
			throws WeiboIOException, BackgroudForbiddenException {
		
		HttpResult result = openUrlForResult(context, url, method, params, body, header,networkState, false, deny_bak_data_in_back, null, true);
		if (null == result || null == result.WeiboException) {
			return result.getResponseStr();
		} else {
			throw new WeiboIOException(result.WeiboException);
		}
	}

	/**
	 * The body Bundle carries entity_type 5 and the bytes under BYTE_ENTITY for the entity
	 * composer. The result is returned without checking WeiboException, so callers must inspect
	 * it.
	 */
	public static HttpResult postByteArrayEntity(Context context, String pic_url, byte[] bytesEntity, Bundle pic_header, int networkState, boolean deny_bak_data_in_back)
			throws WeiboIOException, BackgroudForbiddenException {
		Bundle body = new Bundle();
		body.putShort("entity_type", (short) 5);
		body.putByteArray("BYTE_ENTITY", bytesEntity);
		HttpResult result = openUrlForResult(context, pic_url, RequestType.POST.getMethod(), null, body, pic_header, networkState, false, deny_bak_data_in_back, null, true);
		return result;
	}

	/**
	 * The body Bundle carries entity_type 1 and the text under STRING_ENTITY. As with the byte
	 * version, error checking of the result is left to the caller.
	 */
	public static HttpResult postStringEntity(Context context, String url, String stringEntity, Bundle headers, int networkState, boolean deny_bak_data_in_back)
			throws WeiboIOException, BackgroudForbiddenException{
		Bundle body = new Bundle();
		body.putShort("entity_type", (short) 1);
		body.putString("STRING_ENTITY", stringEntity);
		HttpResult result = openUrlForResult(context, url, RequestType.POST.getMethod(), null, body, headers, networkState, false, deny_bak_data_in_back, null,true);
		return result;
	}


	/**
	 * Decodes with the platform default charset in 2048-char chunks. The caller's stream is closed
	 * in every case, including when reading throws.
	 */
	public static String readStreamToString(InputStream in) throws IOException {
		BufferedInputStream bis = null;
		InputStreamReader isr = null;
		try {
			bis = new BufferedInputStream(in);
			isr = new InputStreamReader(bis);
			StringBuilder builder = new StringBuilder();
			int character;
			char[] buffer = new char[2048];
			while ((character = isr.read(buffer)) != -1) {
				builder.append(buffer, 0, character);
			}
			return builder.toString();
		} finally {
			HttpUtils.closeQuietly(bis);
			HttpUtils.closeQuietly(isr);
		}
	}

	/**
	 * Null or empty text returns "" before decoding. UTF-8 is a charset every Java platform must
	 * support, so the catch is not reached in practice.
	 */
	private static String urlDecode(String text) {
		String result = "";
		if(TextUtils.isEmpty(text)) {
			return result;
		}
		try {
			result = URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return result;
	}

	/**
	 * Null or empty text encodes to "", which is how encodeUrl writes missing values.
	 */
	private static String urlEncode(String text) {
		String result = "";
		if(TextUtils.isEmpty(text)) {
			return result;
		}
		try {
			result = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return result;
	}
	
	/**
	 * Callers pass networkState as request_code. Whenever this returns, it returns true; refusal
	 * is signalled only by the exception.
	 */
	private static boolean validPermission(
			boolean deny_bak_data_in_back, int request_code, Context context)throws BackgroudForbiddenException {
		// In the background, only flagged requests whose code is whitelisted may proceed
		if (!isAppForground(context) && !(deny_bak_data_in_back && whitelists.contains(request_code))) {
			throw new BackgroudForbiddenException("backgroud data forbidden . permission deny");
		}
		return true;
	}
    
  /**
   * Handler bound to the given looper, so its messages run on that looper's thread; it adds no
   * behaviour of its own.
   */
  public static class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }
  }

}
