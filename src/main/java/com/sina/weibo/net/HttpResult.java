/*
 * Wraps one HttpResultEntity, the record of a single request and its response. The constructor
 * copies a few timing, size and body values into public fields, while every getter reads the
 * wrapped entity directly. The public fields are therefore snapshots from construction time, and
 * the getters reflect the entity as it is now. A transport error stays raw in the entity and is
 * also wrapped as WeiboIOException in the WeiboException field.
 */
package com.sina.weibo.net;

import android.os.Bundle;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.engine.HttpResultEntity;
import com.sina.weibo.net.engine.util.HeaderUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 网络传输结果对象
 */
public class HttpResult {

    public String httpResponse = "";

    public long ContentSize = 0l;

    public long FinishTime = 0l;

    public long FirstPackageTime = 0l;

    public Bundle GetParams;

    public Bundle PostParams;

    private HttpResultEntity httpResponseEntity;

    public long StartTime;

    public Exception WeiboException;

    public HttpResult(HttpResultEntity httpResponseEntity) {
        // Passes empty bundles rather than null, so GetParams and PostParams are non-null for this
        // constructor.
        this(httpResponseEntity, new Bundle(), new Bundle());
    }


    public HttpResult(HttpResultEntity httpResponseEntity, Bundle getParams,
                      Bundle postParams) {
        // A null entity is replaced by a fresh one, so the reads below and every getter have an
        // object to read. The copied values then come from that entity's defaults.
        if (httpResponseEntity == null) {
            httpResponseEntity = new HttpResultEntity();
        }
        ContentSize = httpResponseEntity.responseContentLength;
        FinishTime = httpResponseEntity.finishTime;
        FirstPackageTime = httpResponseEntity.responseTime;
        GetParams = getParams;
        httpResponse = httpResponseEntity.responseStr;
        httpResponse = httpResponseEntity.responseStr;
        PostParams = postParams;
        StartTime = httpResponseEntity.requestTime;
        // WeiboException stays null when the entity records no error.
        if (httpResponseEntity.exception != null) {
            WeiboException = new WeiboIOException(httpResponseEntity.exception);
        }
        this.httpResponseEntity = httpResponseEntity;
    }

    /**
     * Returns the unwrapped throwable from the entity, not the WeiboIOException kept in the
     * WeiboException field.
     */
    public Throwable getException() {
        return httpResponseEntity.exception;
    }

    public long getFinishTime() {
        return httpResponseEntity.finishTime;
    }

    public Bundle getRequestGetParams() {
        return httpResponseEntity.requestGetParams;
    }

    public Map<String, List<String>> getRequestHeader() {
        return httpResponseEntity.requestHeader;
    }

    /**
     * 例如： GET /path/file HTTP/1.1
     */
    public String getRequestLine() {
        StringBuilder requestLineBuilder = new StringBuilder();
        try {
			String methodName = getRequestMethod().toUpperCase();
			String path = new URL(getRequestUrl()).getFile();
			requestLineBuilder.append(methodName).append(" ").append(path).append(" ").append("HTTP/1.1");
			
		} catch (Exception e) {
		}
        return requestLineBuilder.toString();
    }

    public String getRequestMethod() {
        return httpResponseEntity.requestMethod;
    }

    public long getRequestPostContentLength() {
        return httpResponseEntity.requestPostContentLength;
    }

    public Map<String, String> getRequestPostParams() {
        return httpResponseEntity.requestPostParams;
    }

    public long getRequestTime() {
        return httpResponseEntity.requestTime;
    }

    public long getRequestTotalLength() {
        return httpResponseEntity.requestTotalLength;
    }

    public String getRequestUrl() {
        return httpResponseEntity.requestUrl;
    }

    public byte[] getResponseByteArray() {
        return httpResponseEntity.responseByteArray;
    }

    public long getResponseContentLength() {
        return httpResponseEntity.responseContentLength;
    }

    public Map<String, List<String>> getResponseHeader() {
        return httpResponseEntity.responseHeader;
    }

    public InputStream getResponseInputStream() {
        return httpResponseEntity.responseInputStream;
    }

    public int getResponseStatusCode() {
        return httpResponseEntity.responseStatusCode;
    }

    public String getResponseStatusLine() {
        // The status line is not stored in the entity. HeaderUtil derives it from the response
        // header map, so it depends on that map being present.
        return HeaderUtil.getStatusLine(getResponseHeader());
    }

    public String getResponseStr() {
        return httpResponseEntity.responseStr;
    }

    public long getResponseTime() {
        return httpResponseEntity.responseTime;
    }

    public long getResponseTotalLength() {
        return httpResponseEntity.responseTotalLength;
    }

}
