/*
 * Builds a topic object from a JSON object for the shared Gson instance in JsonUtil, copying each
 * known string field only when its key is present and not JSON null, so an absent key leaves that
 * setter uncalled. Numeric values such as involved_count are read with getAsString, so 12 becomes
 * "12". A null element yields null, and getAsJsonObject throws if the element is not an object.
 */
package com.sina.weibocamera.model.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sina.weibocamera.model.json.JsonHomeTopic;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Desc: 解析主题对象
 */
public class JsonHomeTopicParser implements JsonDeserializer<JsonHomeTopic> {

    @Override
    public JsonHomeTopic deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Stays null when json is null, so callers must handle a null topic.
        JsonHomeTopic homeTopic = null;

        if (json != null) {
            JsonHomeTopic topic = new JsonHomeTopic();

            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject != null) {
                JsonElement tmp = null;
                // The assignment inside each condition reuses tmp for every key; a number or
                // boolean is turned into its text, while an object value makes getAsString throw.
                if ((tmp = jsonObject.get("id")) != null && !tmp.isJsonNull()) {
                    topic.setId(tmp.getAsString());
                }
                if ((tmp = jsonObject.get("title")) != null && !tmp.isJsonNull()) {
                    topic.setTitle(tmp.getAsString());
                }
                if ((tmp = jsonObject.get("description")) != null && !tmp.isJsonNull()) {
                    topic.setDescription(tmp.getAsString());
                }
                if ((tmp = jsonObject.get("icon_url")) != null && !tmp.isJsonNull()) {
                    topic.setIcon_url(tmp.getAsString());
                }
                if ((tmp = jsonObject.get("pic_url")) != null && !tmp.isJsonNull()) {
                    topic.setPic_url(tmp.getAsString());
                }
                if ((tmp = jsonObject.get("involved_count")) != null && !tmp.isJsonNull()) {
                    topic.setInvolved_count(tmp.getAsString());
                }
                // If present and not null, "pics" must be an array of strings. An empty array
                // leaves pics unset rather than setting an empty list.
                JsonArray jArray = (tmp = jsonObject.get("pics")) != null && !tmp.isJsonNull()
                        ? tmp.getAsJsonArray() : null;
                if (jArray != null && jArray.size() > 0) {
                    ArrayList<String> pics = new ArrayList<>();
                    for (int i = 0; i < jArray.size(); i++) {
                        // Each element goes through getAsString, so numbers become text, e.g. [1,
                        // "a"] gives ["1", "a"]; an object element throws and aborts the whole
                        // topic.
                        pics.add(jArray.get(i).getAsString());
                    }
                    topic.setPics(pics);
                }
                // Assigned only after every field has been read, so an exception above never
                // returns a partly filled topic.
                homeTopic = topic;
            }

        }

        return homeTopic;
    }

}
