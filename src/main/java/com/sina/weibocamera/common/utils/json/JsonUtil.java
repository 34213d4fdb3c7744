/*
 * Holds one shared Gson instance and static helpers that turn JSON text, org.json objects, Gson
 * trees and readers into model objects, and turn objects back into JSON. The convert helpers
 * return null, and convertToList returns an empty list, on empty input instead of calling Gson.
 * The fromJson overloads pass their input straight to Gson. Filling an existing object takes two
 * steps: parse into a fresh instance of its class, then copy that instance's declared fields
 * across by reflection.
 */
package com.sina.weibocamera.common.utils.json;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Java field names map to underscore keys, so userName reads and writes "user_name". Every
     * adapter is wrapped by SafeTypeAdapterFactory, null fields are still written out, and
     * characters such as < and & are not escaped.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapterFactory(new SafeTypeAdapterFactory())
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private JsonUtil() {

    }

    public static <T> T convert(String str, Class<T> classOfT) {
        if (str != null && str.length() > 0) {
            return GSON.fromJson(str, classOfT);
        }
        return null;
    }

    /**
     * An empty JSONObject, whose length is 0, yields null just like a null argument.
     */
    public static <T> T convert(JSONObject json, Class<T> classOfT) {
        if (json != null && json.length() > 0) {
            return GSON.fromJson(json.toString(), classOfT);
        }
        return null;
    }

    /**
     * 把 json 解析出的各字段值赋值到 obj 中
     */
    public static void convert(JSONObject json, Object obj) {
        // Every field declared on obj's class is overwritten, including fields absent from the
        // JSON, which receive the value held by the freshly parsed instance.
        if (json != null && json.length() > 0 && obj != null) {
            Object src = convert(json, obj.getClass());
            copy(src, obj);
        }
    }

    public static <T> ArrayList<T> convertToList(
            String json, Class<T> elementClazz) {
        ArrayList<T> list;
        if (TextUtils.isEmpty(json) || elementClazz == null) {
            list = new ArrayList<T>();
        } else {
            // Builds the runtime type ArrayList<elementClazz>, for example ArrayList<Foo> for
            // Foo.class, because a Class alone cannot carry the element type to Gson.
            Type type = $Gson$Types.newParameterizedTypeWithOwner(
                    null, ArrayList.class, elementClazz);
            list = GSON.fromJson(json, type);
        }
        return list;
    }

    public static <T> ArrayList<T> convertToList(
            JSONArray json, Class<T> elementClazz) {
        // json must be non-null; it is turned back into text and parsed again.
        return convertToList(json.toString(), elementClazz);
    }

    public static void copy(Object src, Object obj) {
        try {
            // Only fields declared directly on src's class are copied, so obj should be an
            // instance of that class. A field that cannot be set is logged and skipped without
            // stopping the rest.
            Field[] sG = src.getClass().getDeclaredFields();
            for (int i = 0; i < sG.length; i++) {
                try {
                    Field sF = sG[i];
                    sF.setAccessible(true);
                    sF.set(obj, sF.get(src));
                    sF.setAccessible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonReader reader, Class<T> clazz) {
        return GSON.fromJson(reader, clazz);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(byte[] data, Class<T> classOfT) {
        // The bytes are decoded with the platform default charset.
        return GSON.fromJson(new String(data), classOfT);
    }

    /**
     * 序列化为JSONObject
     */
    public static JSONObject reconvert(final Object obj) {
        String json = reconvertToString(obj);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 序列化为String
     */
    public static String reconvertToString(final Object obj) {
        String result = null;
        if (obj != null) {
            result = GSON.toJson(obj);
        }
        return result;
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
