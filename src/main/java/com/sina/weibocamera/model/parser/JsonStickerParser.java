/*
 * Normalises a sticker's JSON tree in place before binding it to the sticker class: for five
 * nested keys, an array value is swapped for an empty object, so the binding always sees an object
 * at those keys. The binding uses a fresh Gson without the adapters registered on the shared
 * instance, so this parser is not entered again. The caller's tree is changed, not copied.
 */
package com.sina.weibocamera.model.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sina.weibocamera.model.json.sticker.JsonSticker;

import java.lang.reflect.Type;

/**
 * Replaces array values of object fields with empty objects before parsing a sticker.
 */
public class JsonStickerParser implements JsonDeserializer<JsonSticker> {

    private static final String POP_INFO = "pop_info";
    private static final String SHOW_RECT = "show_rect";
    private static final String EDIT_RECT = "edit_rect";
    private static final String FRAME_EDIT_INFO = "frame_editinfo";
    private static final String SIMPLE_FRAM_INFO = "simple_frame_info";
    private static final String ANIMATION_INFO = "animation_info";
    private static final String EXT_STKINFOS = "ext_stkinfos";

    @Override
    public JsonSticker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Throws IllegalStateException if the element is not a JSON object, e.g. a top-level
        // array.
        JsonObject jsonObj = json.getAsJsonObject();
        // instanceof is false for a missing key or a JSON null, so those and real objects are left
        // untouched.
        if (jsonObj.get(POP_INFO) instanceof JsonArray) {
            jsonObj.remove(POP_INFO);
            jsonObj.add(POP_INFO, new JsonObject());
        }
        if (jsonObj.get(SHOW_RECT) instanceof JsonArray) {
            jsonObj.remove(SHOW_RECT);
            jsonObj.add(SHOW_RECT, new JsonObject());
        }
        if (jsonObj.get(EDIT_RECT) instanceof JsonArray) {
            jsonObj.remove(EDIT_RECT);
            jsonObj.add(EDIT_RECT, new JsonObject());
        }
        if (jsonObj.get(FRAME_EDIT_INFO) instanceof JsonArray) {
            jsonObj.remove(FRAME_EDIT_INFO);
            jsonObj.add(FRAME_EDIT_INFO, new JsonObject());
        }
        if (jsonObj.get(SIMPLE_FRAM_INFO) instanceof JsonArray) {
            jsonObj.remove(SIMPLE_FRAM_INFO);
            jsonObj.add(SIMPLE_FRAM_INFO, new JsonObject());
        }
        // The mutated tree is bound, so a value such as [] at pop_info arrives as {} and the
        // fields under it keep their defaults.
        return new Gson().fromJson(json, JsonSticker.class);
    }
}
