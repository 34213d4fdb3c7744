/*
 * Converts between org.json objects, JSON text and Java objects through Gson, creating a new Gson
 * for each call. Null or empty input yields null rather than reaching Gson. Filling an existing
 * object deserialises into a fresh instance of its class and then copies fields across by
 * reflection.
 */
package com.sina.weibocamera.utils.speeder;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    
    private static final String TAG = GsonUtils.class.getSimpleName();

    /**
     * length() counts keys, so {} returns null instead of a default instance.
     */
    public static <T> T convert(JSONObject json, Class<T> clz) {
        T t = null;
        if (json != null && json.length() > 0) {
            final Gson gson = new Gson();
            t = gson.fromJson(json.toString(), clz);
        }
        return t;
    }
    
    /**
     * Only null and "" are rejected; other text, even blank, goes to Gson.
     */
    public static <T> T convert(String json, Class<T> clz) {
        T t = null;
        if (json != null && json.length() > 0) {
            final Gson gson = new Gson();
            t = gson.fromJson(json, clz);
        }
        return t;
    }
    
    /**
     * 把JSONOBject的成员变量赋值给{@link target}对象的同名属性，请确认该对象兼容
     * @param json
     * @param target
     */
    public static void convert(JSONObject json, Object target) {
        // Every field of the fresh instance is copied, so fields absent from the JSON still
        // overwrite the target with whatever the fresh instance holds.
        if (json != null && json.length() > 0 && target != null) {
            Object source = convert(json, target.getClass());
            copy(source, target);
        } 
    }
    
    /**
     * Only fields declared on the source's own class are copied, not inherited ones; a field that
     * cannot be set on target is printed and skipped.
     */
    public static void copy(Object source, Object target) {
        try {
            Field[] fields = source.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {
                    Field field = fields[i];
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                    field.setAccessible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for a null object or when the Gson text is not a JSON object.
     */
    public static JSONObject reconvert(Object obj) {
        JSONObject json = null;

        String str = reconvertToString(obj);
        if (!TextUtils.isEmpty(str)) {
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    public static String reconvertToString(Object obj) {
        String str = null;
        if (obj != null) {
            final Gson gson = new Gson();
            str = gson.toJson(obj);
        }
        return str;
    }
}
