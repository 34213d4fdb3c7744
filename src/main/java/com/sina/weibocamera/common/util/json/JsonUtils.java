package com.sina.weibocamera.common.util.json;

import com.google.gson.Gson;
import com.sina.weibocamera.common.utils.json.JsonUtil;

/**
 * JSON conversion with JsonUtil's Gson.
 */
public class JsonUtils {
    public static final Gson gson = JsonUtil.GSON;

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return JsonUtil.fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return JsonUtil.toJson(src);
    }
}
