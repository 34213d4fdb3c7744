/*
 * Returns the envelope's "data" as text: an object or array as compact JSON, a string as is.
 */
package com.sina.weibocamera.controller.api.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose "data" is kept as text.
 */
public abstract class StringRequest extends ApiRequest<String> {

    public StringRequest(String url) {
        super(url);
    }

    public StringRequest(int method, String url, String body) {
        super(method, url, body);
    }

    @Override
    protected String parseResponse(String json, JSONObject response) throws JSONException {
        // Missing and JSON null both give null.
        Object data = response.opt("data");
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }
}
