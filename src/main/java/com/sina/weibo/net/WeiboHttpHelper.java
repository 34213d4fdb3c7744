/*
 * Static facade that forwards every request to HttpUtils, fixing the method name or cache flag for
 * common cases. Callers pick a NET_MOUDLE constant, which is passed through unchanged as
 * netMoudle. httpGetRequest and httpPostRequest take both parameter bundles from a RequestParam
 * and turn the HTTP cache on. The openUrlString GET and POST shortcuts turn the cache off and fill
 * only one of the two parameter slots. The remaining methods differ in what they return: a body
 * string, an InputStream, or a full HttpResult with timing and headers.
 */
package com.sina.weibo.net;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.httpmethod.BackgroudForbiddenException;
import com.sina.weibo.net.httpmethod.HttpUtils;
import com.sina.weibo.requestmodels.RequestParam;

import java.io.InputStream;
import java.util.Map;

public class WeiboHttpHelper {
    /**
     * These ids are forwarded untouched as netMoudle. This class attaches no behaviour to their
     * values.
     */
    public static final int NET_MOUDLE_DIANXIN = 903;
    public static final int NET_MOUDLE_WEIBO = 901;
    public static final int NET_MOUDLE_IMAGE = 900;
    public static final int NET_MOUDLE_APPMAKERT = 902;
    public static final int NET_MOUDLE_WEIBO_CAMERA = 907;
    public static final int NET_MOUDLE_MPS = 800;
    public static final int NET_MOUDLE_POPUPSDK = 904;
    public static final int NET_MOUDLE_WBC = 906;
    public static final int NET_MOUDLE_YOUXIN = 908;

    /**
     * Public and not final, so any code can reassign this host at runtime.
     */
    public static String PROJECT_MODE_SERVER_HOST = "https://api.weibo.cn";

    /**
     * Sends both the GET and the POST bundle from requestParam even for a GET. The final true
     * fills the httpCache slot of openUrlString. requestParam is dereferenced, so it must not be
     * null.
     */
    public static String httpGetRequest(Context context, int netMoudle, Bundle headerPamar, String postUrl,
                                        RequestParam requestParam) throws WeiboIOException,
            BackgroudForbiddenException, WeiboApiException {
        return HttpUtils.openUrlString(context, netMoudle, "GET", headerPamar, postUrl,
                requestParam.getNetRequestGetBundle(), requestParam.getNetRequestPostBundle(), true);
    }

    /**
     * Identical to httpGetRequest except for the method string "POST".
     */
    public static String httpPostRequest(Context context, int netMoudle, Bundle headerPamar, String postUrl,
                                         RequestParam requestParam) throws WeiboIOException,
            BackgroudForbiddenException, WeiboApiException {
        return HttpUtils.openUrlString(context, netMoudle, "POST", headerPamar, postUrl,
                requestParam.getNetRequestGetBundle(), requestParam.getNetRequestPostBundle(), true);
    }

    /**
     * Returns the whole HttpResult instead of only the body string. The signature, cache and
     * host-check flags are passed to HttpUtils exactly as given.
     */
    public static HttpResult openUrlForResult(Context context, String url, String method,
                                              Bundle params, Bundle getParams, Bundle postParams, int netMoudle,
                                              boolean useSignature, boolean needCache,
                                              Map<String, String> cacheParamsMap, boolean needHostCheck) throws WeiboIOException,
            BackgroudForbiddenException {
        return HttpUtils.openUrlForResult(context, url, method, params, getParams, postParams,
                netMoudle, useSignature, needCache, cacheParamsMap, needHostCheck);
    }


    /**
     * Gives the caller the raw response stream instead of a decoded string.
     */
    public static InputStream openUrlStream(Context context, String url, String method,
                                            Bundle params, Bundle getParams, Bundle postParams, int netMoudle,
                                            boolean useSignature) throws WeiboIOException, BackgroudForbiddenException {
        return HttpUtils.openUrlStream(context, url, method, params, getParams, postParams, netMoudle, useSignature);
    }


    public static String openUrlString(Context context, int netMoudle, String method, Bundle params,
                                       String url2, Bundle getParams, Bundle postParams,
                                       boolean httpCache) throws WeiboIOException,
            BackgroudForbiddenException {
        return HttpUtils.openUrlString(context, netMoudle, method, params, url2, getParams, postParams, httpCache);
    }


    /**
     * By position, g_params fills the params slot and g_headers fills the GET-parameter slot.
     * postParams is null and the cache is off.
     */
    public static String openUrlStringGetRequest(Context context, int netMoudle, String url2,
                                                 Bundle g_params, Bundle g_headers) throws WeiboIOException, BackgroudForbiddenException {
        return openUrlString(context, netMoudle, "GET", g_params, url2, g_headers, null, false);
    }


    /**
     * By position, headers fills the POST-parameter slot and params fills the params slot.
     * getParams is null and the cache is off.
     */
    public static String openUrlStringPostRequest(Context context, int netMoudle, String url2,
                                                  Bundle params, Bundle headers) throws WeiboIOException, BackgroudForbiddenException {
        return openUrlString(context, netMoudle, "POST", params, url2, null, headers, false);
    }

    /**
     * Sends the byte array as the request body unchanged. forceSSl is forwarded to HttpUtils, and
     * the result is a full HttpResult.
     */
    public static HttpResult postByteArrayEntity(Context context, String postUrl, byte[] body,
                                                 Bundle headers, int netMoudle, boolean forceSSl) throws WeiboIOException,
            BackgroudForbiddenException {
        return HttpUtils.postByteArrayEntity(context, postUrl, body, headers, netMoudle, forceSSl);
    }

    /**
     * Same as postByteArrayEntity, but the body is given as a string.
     */
    public static HttpResult postStringEntity(Context context, String postUrl, String body,
                                              Bundle headers, int netMoudle, boolean forceSSl) throws WeiboIOException,
            BackgroudForbiddenException {
        return HttpUtils.postStringEntity(context, postUrl, body, headers, netMoudle, forceSSl);
    }

}
