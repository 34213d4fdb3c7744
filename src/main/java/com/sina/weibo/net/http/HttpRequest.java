/*
 * Holds the settings of one request as plain mutable fields that HttpClient.execute reads once, at
 * its start. A new request defaults to GET with redirects followed. Body, headers, query
 * parameters and proxy start null, and the body is sent only for POST.
 */
package com.sina.weibo.net.http;

import android.os.Bundle;

import java.net.Proxy;
import java.util.Map;

public class HttpRequest {

    public Bundle getParams;
    public String url;
    public HttpMethod method;
    public Map<String, String> headers;
    public Holder<?> body;
    public boolean returnString;
    /**
     * No setter sets this; when true, execute keeps the raw body in responseBytes.
     */
    public boolean returnBytes;
    public boolean streamResponse;
    public Proxy proxy;
    public boolean followRedirects = true;

    public HttpRequest(String url) {
        this.method = HttpMethod.GET;
        this.url = url;
    }

    public void setReturnString(boolean returnString) {
        this.returnString = returnString;
    }

    public void setStreamResponse(boolean streamResponse) {
        this.streamResponse = streamResponse;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setGetParams(Bundle params) {
        this.getParams = params;
    }

    public void setBody(Holder<?> body) {
        this.body = body;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Wraps the body object; execute sends the value only when it is an InputStream or a
     * MultipartForm.
     */
    public static class Holder<E> {

        E value;

        public E getValue() {
            return value;
        }

        public void setValue(E value) {
            this.value = value;
        }

    }

}
