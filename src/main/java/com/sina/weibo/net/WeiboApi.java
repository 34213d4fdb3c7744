/*
 * Static entry points for Weibo API calls. Each one hands its arguments unchanged to HttpHelper
 * and returns the String or InputStream that HttpHelper produces.
 */
package com.sina.weibo.net;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.http.request.HttpException;
import com.sina.weibo.http.request.HttpHelper;

import java.io.InputStream;

/**
 * 整体处理 API 请求
 * 
 */
public class WeiboApi {

    // baseURL
    public static String baseUrl = "https://api.weibo.cn";

    /**
     * Returns whatever HttpHelper.requestString yields; both declared exceptions pass through to
     * the caller unchanged.
     */
    public static String request(Context context, int timeline,
                                 String httpMethod, Bundle params, String api, Bundle getParams,
                                 Bundle postParams, boolean debug)
                                                                           throws WeiboException,
                                                                           HttpException {
        return HttpHelper.requestString(context, timeline, httpMethod,
                params, api, getParams, postParams, debug);
    }

    /**
     * POST shortcut: it sends no GET parameters, turns debug off and passes the caller's POST
     * Bundle as postParams.
     */
    public static String requestPost(Context context, int timeline,
                                     String api, Bundle params, Bundle mPostParams)
                                                                                   throws WeiboException,
                                                                                   HttpException {
        return request(context, timeline, "POST", params, api, null, mPostParams,
                false);
    }

    /**
     * Takes a full url rather than an api name; the url and the expected statusCode go to
     * HttpHelper.requestStream unchanged.
     */
    public static InputStream requestStream(Context context, String httpmethod,
                                            String url, Bundle params, Bundle getParams, Bundle postParams,
                                            int statusCode, boolean debug)
                                                                          throws WeiboException,
                                                                          HttpException {
        return HttpHelper.requestStream(context, httpmethod, url, params,
                getParams, postParams, statusCode, debug);
    }

}
