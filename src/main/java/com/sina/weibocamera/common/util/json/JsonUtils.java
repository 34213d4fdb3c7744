package com.sina.weibocamera.common.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.weibocamera.common.utils.json.JsonUtil;

/**
 * JSON conversion with JsonUtil's Gson.
 */
public class JsonUtils {
    public static final Gson gson = JsonUtil.GSON;

    /** Null for text that isn't JSON, as for null or empty text. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return JsonUtil.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(Object src) {
        return JsonUtil.toJson(src);
    }
}
