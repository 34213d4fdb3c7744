/*
 * Deserializes one discover-feed section: it reads the string "type" field, then, when an "obj"
 * object is present, parses that object with the shared JsonUtil.GSON into the one section class
 * matching the type and stores it on the result. At most one of the five section setters runs per
 * call, so the other section fields stay unset.
 */
package com.sina.weibocamera.model.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sina.weibocamera.model.json.discover.JsonDiscoverBannerSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverInterestSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverPicSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverSectionType;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTopicSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverUsersSection;

import java.lang.reflect.Type;

public class JsonDiscoverSectionTypeParser implements JsonDeserializer<JsonDiscoverSectionType> {

    @Override
    public JsonDiscoverSectionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A null element yields a null section rather than an exception.
        if (json == null) {
            return null;
        }

        JsonDiscoverSectionType sectionType = new JsonDiscoverSectionType();
        // The element must be an object with a "type" field; the string is stored as is and later
        // parsed as an int.
        sectionType.setType(json.getAsJsonObject().get("type").getAsString());

        // parse the inner object
        JsonObject subObject = json.getAsJsonObject().getAsJsonObject("obj");
        // Without "obj" the section carries only its type.
        if (subObject != null) {

            // 1 banner, 2 pictures, 3 users, 4 topics, 5 interests
            switch (Integer.parseInt(sectionType.getType())) {
            // Type "3", for example, reaches case 3 and fills only the users section; a type that
            // is not a decimal integer makes parseInt throw NumberFormatException out of
            // deserialize.
            case 1:
                sectionType.setBannerSection(JsonUtil.GSON.fromJson(subObject, JsonDiscoverBannerSection.class));
                break;
            case 2:
                sectionType.setPicSection(JsonUtil.GSON.fromJson(subObject, JsonDiscoverPicSection.class));
                break;
            case 3:
                sectionType.setUsersSection(JsonUtil.GSON.fromJson(subObject, JsonDiscoverUsersSection.class));
                break;
            case 4:
                sectionType.setTopicSection(JsonUtil.GSON.fromJson(subObject, JsonDiscoverTopicSection.class));
                break;
            case 5:
                sectionType.setInterestSection(JsonUtil.GSON.fromJson(subObject, JsonDiscoverInterestSection.class));
                break;
            // Other numbers, such as 6, leave every section unset but still return the section
            // with its type.
            default:
                break;
            }
        }

        return sectionType;
    }

}
