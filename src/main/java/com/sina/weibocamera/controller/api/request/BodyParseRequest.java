package com.sina.weibocamera.controller.api.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose subclass reads the answer in parseBody, given the text and the "data" object.
 */
public abstract class BodyParseRequest<T> extends ApiRequest<T> {

    public BodyParseRequest(String url) {
        super(url);
    }

    public BodyParseRequest(int method, String url, String body) {
        super(method, url, body);
    }

    @Override
    protected T parseResponse(String json, JSONObject response) throws JSONException {
        return parseBody(json, response.optJSONObject("data"));
    }

    protected abstract T parseBody(String body, JSONObject data) throws JSONException;
}
