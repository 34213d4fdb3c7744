/*
 * Prepares a sticker-library response for binding: it walks the "cards" array and, in each card,
 * swaps an array value under five nested keys for an empty object, then binds the whole mutated
 * tree with a fresh Gson that lacks the shared instance's adapters. Elements inside cards are
 * therefore not routed through any registered adapter, which is why the same swap is done here per
 * card. Input that is not a JSON object yields null.
 */
package com.sina.weibocamera.model.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardOne;

import java.lang.reflect.Type;

/**
 * Replaces array values of object fields in every card with empty objects before parsing.
 */
public class StickerLibraryCardOneParser implements JsonDeserializer<StickerLibraryCardOne> {

    private static final String POP_INFO = "pop_info";
    private static final String SHOW_RECT = "show_rect";
    private static final String EDIT_RECT = "edit_rect";
    private static final String FRAME_EDIT_INFO = "frame_editinfo";
    private static final String SIMPLE_FRAM_INFO = "simple_frame_info";
    private static final String ANIMATION_INFO = "animation_info";
    private static final String EXT_STKINFOS = "ext_stkinfos";

    @Override
    public StickerLibraryCardOne deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Stays null for a JSON null or array input, which callers must handle.
        StickerLibraryCardOne stickerLibraryCardOne = null;

        if (json instanceof JsonObject) {
            JsonObject body = (JsonObject) json;
            // A body without "cards" makes get return null and the call throw
            // NullPointerException; a non-array value throws IllegalStateException.
            JsonArray cards = body.get("cards").getAsJsonArray();

            for (int i = 0; i < cards.size(); i++) {
                // Each card must itself be an object, or getAsJsonObject throws and the whole
                // parse fails.
                JsonObject jsonObject = cards.get(i).getAsJsonObject();
                // The card is changed in place inside json, which is why binding json below sees
                // the replaced values; a missing key or JSON null is left as is.
                if (jsonObject.get(POP_INFO) instanceof JsonArray) {
                    jsonObject.remove(POP_INFO);
                    jsonObject.add(POP_INFO, new JsonObject());
                }
                if (jsonObject.get(SHOW_RECT) instanceof JsonArray) {
                    jsonObject.remove(SHOW_RECT);
                    jsonObject.add(SHOW_RECT, new JsonObject());
                }
                if (jsonObject.get(EDIT_RECT) instanceof JsonArray) {
                    jsonObject.remove(EDIT_RECT);
                    jsonObject.add(EDIT_RECT, new JsonObject());
                }
                if (jsonObject.get(FRAME_EDIT_INFO) instanceof JsonArray) {
                    jsonObject.remove(FRAME_EDIT_INFO);
                    jsonObject.add(FRAME_EDIT_INFO, new JsonObject());
                }
                if (jsonObject.get(SIMPLE_FRAM_INFO) instanceof JsonArray) {
                    jsonObject.remove(SIMPLE_FRAM_INFO);
                    jsonObject.add(SIMPLE_FRAM_INFO, new JsonObject());
                }
            }

            // Binds the full body, not only cards, so other top-level fields are read as usual.
            stickerLibraryCardOne = new Gson().fromJson(json, StickerLibraryCardOne.class);
        }

        return stickerLibraryCardOne;
    }
}
