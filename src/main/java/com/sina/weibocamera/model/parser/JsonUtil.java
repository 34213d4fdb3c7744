/*
 * Wraps one shared Gson, set up with the three custom deserializers and without HTML escaping,
 * behind helpers that turn JSON strings, org.json objects and arrays into typed objects or lists
 * and back. Empty or null input short-circuits: single-object helpers return null, list helpers
 * return an empty list. The void convert parses into a fresh instance of the target's class and
 * then copies its fields onto the target by reflection.
 */
package com.sina.weibocamera.model.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.sina.weibocamera.model.json.JsonHomeTopic;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardOne;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换工具
 */
public class JsonUtil {

	/**
	 * Registering the adapters here routes home topics, stickers and card lists through their
	 * parsers in every helper below; without disableHtmlEscaping, characters like < and & would be
	 * written as unicode escapes.
	 */
	public static final Gson GSON = new GsonBuilder()
			.disableHtmlEscaping()
			.registerTypeAdapter(JsonHomeTopic.class, new JsonHomeTopicParser())
			.registerTypeAdapter(JsonSticker.class, new JsonStickerParser())
			.registerTypeAdapter(StickerLibraryCardOne.class, new StickerLibraryCardOneParser())
			.create();

	/**
	 * 转换为对象
	 */
	public static <T> T convert(String json, Class<T> clazz) {
		if (json == null || json.length() <= 0) {
			return null;
		}
		return GSON.fromJson(json, clazz);
	}

	/**
	 * 转换为对象
	 */
	public static <T> T convert(JSONObject jsonObj, Class<T> clazz) {
		if (jsonObj == null || jsonObj.length() <= 0) {
			return null;
		}
		// Goes through text because Gson reads strings and its own tree types, not org.json
		// objects.
		return GSON.fromJson(jsonObj.toString(), clazz);
	}
	
	/**
	 * 转换为对象
	 */
	public static void convert(JSONObject jsonObj, Object object) {
		if (jsonObj == null || jsonObj.length() <= 0 || object == null) {
			return;
		}
		// Parsing uses the runtime class, so a subclass target gets its own fields parsed; copy
		// then sets only fields declared on that class, not inherited ones.
		Object o = convert(jsonObj, object.getClass());
		copy(o, object);
	}

	/**
	 * 转换为对象 list
	 */
	public static <T> ArrayList<T> convertToList(String json, Class<T> clazz) {
		ArrayList<T> list = null;
		// Null or empty json, or a null class, gives an empty list rather than null, though the
		// JSON text "null" still comes back as null from Gson.
		if (TextUtils.isEmpty(json) || clazz == null) {
			list = new ArrayList<T>();
		} else {
			// Builds the runtime type ArrayList<clazz>, e.g. ArrayList<JsonSticker>, so Gson
			// creates elements of that class instead of generic maps.
			ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, clazz);
			list = GSON.fromJson(json, type);
		}
		return list;
	}
	
	/**
	 * 转换为对象 list
	 */
	public static <T> ArrayList<T> convertToList(JSONArray jsonArray, Class<T> clazz) {
		// jsonArray must not be null; its text goes through the string overload above.
		return convertToList(jsonArray.toString(), clazz);
	}
	
	/**
	 * 对象拷贝
	 */
	public static void copy(Object src, Object dest) {
		try {
			// Fields come from src's class, so dest should be that class or a subclass; a field
			// that cannot be set fails alone, is printed, and the loop goes on to the next.
			Field[] declaredFields = src.getClass().getDeclaredFields();
			for (int i = 0; i < declaredFields.length; i++) {
				try {
					Field declaredField = declaredFields[i];
					declaredField.setAccessible(true);
					declaredField.set(dest, declaredField.get(src));
					declaredField.setAccessible(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 反转换
	 */
	public static JSONObject reconvert(Object o) {
		JSONObject jsonObj = null;
		String json = reconvertToString(o);
		if (!TextUtils.isEmpty(json)) {
			try {
				// Yields null when o is null or its JSON is not an object, e.g. a list serialises
				// to an array, the JSONObject constructor throws, and the exception is caught and
				// printed.
				jsonObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}

	/**
	 * 反转换
	 */
	public static String reconvertToString(Object o) {
		return o == null ? null : GSON.toJson(o);
	}
	
	private JsonUtil() {

	}
}
