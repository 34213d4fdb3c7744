/*
 * Wraps an HttpResult for callers. The constructor copies its lengths, times and text into public
 * fields and keeps the GET and POST parameter Bundles beside them. Status code, response text and
 * stream are read live from the kept result through the getters.
 */
package com.sina.weibo.net;

import android.os.Bundle;

import com.sina.weibo.exception.WeiboException;
import com.sina.weibo.net.http.HttpResult;

import java.io.InputStream;

/**
 * 该类是一次request包含的所有response信息
 * 
 * 
 */
public class HttpResponse {

    private HttpResult result;

    /**
     * 返回body的contentlength长度 有可能会因等于0
     */
    public long         contentLength;
    /**
     * 该response是否有异常输出，以防抛出异常
     */
    public Exception    exception;

    /**
     * 整个请求的结束时间，包括了读取文件流的时间
     */
    public long         finishTime;
    /**
     * 获取该request的getparams参数
     */
    public Bundle       getParams;

    /**
     * 当返回数据的类型是textplain或者xml或者json的时候，会有该值返回
     */
    public String       text = "";

    /**
     * 获取该request的postparams参数
     */
    public Bundle       postParams;

    /**
     * 该response的request请求时间
     */
    public long         requestTime;

    /**
     * 该response的返回时间
     */
    public long         responseTime;

    public HttpResponse(HttpResult result, Bundle getParams,
                        Bundle postParams) {
        // A null result is replaced by an empty HttpResult, so the copies below take default
        // values (0 or null) instead of failing.
        if (result == null) {
            result = new HttpResult();
        }
        this.contentLength = result.responseContentLength;
        this.finishTime = result.finishTime;
        this.responseTime = result.responseTime;
        this.getParams = getParams;
        // text takes responseStr as it is, so it becomes null, not "", whenever no text was
        // decoded.
        this.text = result.responseStr;
        this.text = result.responseStr;
        this.postParams = postParams;
        this.requestTime = result.requestTime;
        // A stored failure, whether Exception or Error, is wrapped in WeiboException so callers
        // deal with one exception type.
        if (result.exception != null) {
            this.exception = new WeiboException(result.exception);
        }
        this.result = result;
    }

    /**
     * Passes empty Bundles, so getParams and postParams are never null on this path.
     */
    public HttpResponse(HttpResult result) {
        this(result, new Bundle(), new Bundle());
    }

    public int getStatusCode() {
        return this.result.responseStatusCode;
    }

    public String getResponseText() {
        return this.result.responseStr;
    }

    public InputStream getInputStream() {
        return this.result.responseStream;
    }

}
