/*
 * Collects what HttpClient.execute records about one exchange: the final URL and method, request
 * headers, timing marks, status, response headers, the body as bytes, text or an open stream, byte
 * estimates and any caught failure. Fields are public and filled step by step, so after a failure
 * the ones set before the error keep their values while the rest stay at defaults. totalLength and
 * responseContentLength start from the Content-Length header and are replaced by the bytes
 * actually read whenever the body is consumed.
 */
package com.sina.weibo.net.http;

import android.os.Bundle;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 记录一次http访问的流量和结果
 * 
 */
public class HttpResult {
    /**
     * 请求的URL地址
     */
    public String              requestUrl;
    /**
     * URL请求的方法 get/post
     */
    public String              requestMethod;

    /**
     * 请求的http post body中的长度
     */
    public long                requestPostLength;

    /**
     * 请求的总流量，估算值，主要估算http头和http body的长度
     */
    public long                requestTotalLength;

    /**
     * 返回的总流量,估算值，主要包括http header和http body的长度
     */
    public long                totalLength;
    /**
     * http请求的头
     */
    public Map<String, List<String>> requestHeaders;

    /**
     * 请求的拼接在后缀的参数
     */
    public Bundle              requestGetParams;

    /**
     * 请求的post参数
     */
    public Map<String, String> requestPostParams;

    /**
     * 返回的http的responseCode
     */
    public int                 responseStatusCode;

    /**
     * 返回http的头
     */
    public Map<String, List<String>> responseHeaders;

    /**
     * 返回的byte二进制
     */
    public byte[]              responseBytes;

    /**
     * 返回的String，只有返回类型是text/json/xml的时候，才会将byte转变成String
     */
    public String              responseStr;

    /**
     * 返回流
     */
    public InputStream         responseStream;

    /**
     * 返回的流量大小
     */
    public long                responseContentLength;

    /**
     * 请求时间
     */
    public long                requestTime;

    /**
     * 响应Response时间
     */
    public long                responseTime;

    /**
     * 网络请求过程完成的时间
     */
    public long                finishTime;

    /**
     * 访问过程抛出的异常
     */
    public Throwable           exception;

    /**
     * responseBytes is an array, so the text shows its type and identity hash rather than its
     * contents; responseStream is left out.
     */
    @Override
    public String toString() {
        return "HttpResult [requestUrl=" + requestUrl + ", requestMethod="
                + requestMethod + ", requestPostContentLength="
                + requestPostLength + ", requestTotalLength="
                + requestTotalLength + ", requestHeader=" + requestHeaders
                + ", requestGetParams=" + requestGetParams
                + ", requestPostParams=" + requestPostParams
                + ", responseStatusCode=" + responseStatusCode
                + ", responseHeader=" + responseHeaders + ", responseStr="
                + responseStr + ", responseByteArray=" + responseBytes
                + ", responseContentLength=" + responseContentLength
                + ", requestTime=" + requestTime + ", responseTime="
                + responseTime + ", finishTime=" + finishTime + ", exception="
                + exception + "]";
    }

}
