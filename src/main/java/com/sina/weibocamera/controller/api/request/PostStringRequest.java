package com.sina.weibocamera.controller.api.request;

/**
 * A POST request whose "data" is kept as text; the form comes from getParams().
 */
public abstract class PostStringRequest extends StringRequest {

    public PostStringRequest(int method, String url, String body) {
        super(method, url, body);
    }

    public PostStringRequest(String url) {
        super(METHOD_POST, url, null);
    }
}
