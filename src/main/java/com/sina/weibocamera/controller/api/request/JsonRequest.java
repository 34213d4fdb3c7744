/*
 * Decodes the envelope's "data" with JsonUtil into the type argument of the request's subclass,
 * found by reflection on its generic superclass.
 */
package com.sina.weibocamera.controller.api.request;

import com.sina.weibocamera.common.utils.json.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose "data" is read with Gson into the type the subclass names, e.g.
 * {@code new JsonRequest<JsonFeedList>(url) {...}}.
 */
public abstract class JsonRequest<T> extends ApiRequest<T> {

    public JsonRequest(String url) {
        super(url);
    }

    public JsonRequest(int method, String url, String body) {
        super(method, url, body);
    }

    @Override
    protected T parseResponse(String json, JSONObject response) throws JSONException {
        // A missing or JSON-null "data" gives null without calling JsonUtil.
        Object data = response.opt("data");
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        return JsonUtil.fromJson(data.toString(), dataType());
    }

    /**
     * Walks up from the runtime class to the first parameterized superclass: for new
     * JsonRequest<JsonFeedList>(url) {...} that is JsonRequest<JsonFeedList>, giving JsonFeedList;
     * a plain subclass of that anonymous-style class is passed over until the parameterized one.
     */
    private Type dataType() {
        Type type = getClass().getGenericSuperclass();
        Class<?> cls = getClass();
        while (!(type instanceof ParameterizedType) && cls.getSuperclass() != null) {
            cls = cls.getSuperclass();
            type = cls.getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            // Only the first type argument is used; if the subclass is itself generic this is a
            // type variable, not a class.
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        // A raw subclass with no type argument anywhere decodes to Object.
        return Object.class;
    }
}
