/*
 * Holds one tab card of the sticker library: its id, display name, author, counts and the stickers
 * it carries. Parsing fills only the scalar fields. The sticker id list, the sticker objects and
 * the type are set through setters, so code that parses a card must attach those separately.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonSticker;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Json class :贴纸库的单个tab卡片
 */
public class JsonStickerLibraryCard extends JsonDataObject implements Serializable {

    private String id;
    private String name;
    private int count;
    private int type ;
    private int showCount;
    private String author;

    private List<Integer> stickers ;//对应stickers的贴纸
    private List<JsonSticker> stickerList;

    public String getAuthor() {
        return author;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShowCount() {
        return showCount;
    }

    public List<JsonSticker> getStickerList() {
        return stickerList;
    }

    public List<Integer> getStickers() {
        return stickers;
    }

    public int getType() {
        return type;
    }

    /**
     * String keys are read with optString and number keys with optInt, so a missing "name" becomes
     * an empty string and a missing "showcount" becomes 0. The JSON key is all lower case while
     * the field is showCount. Any type or sticker lists already set are left as they are, and the
     * method returns this for chaining.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {

        this.id = jsonObject.optString("id");
        this.name = jsonObject.optString("name");
        this.count = jsonObject.optInt("count");
        this.showCount = jsonObject.optInt("showcount");
        this.author = jsonObject.optString("author");

        return this;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setStickerList(List<JsonSticker> stickerList) {
        this.stickerList = stickerList;
    }

    public void setStickers(List<Integer> stickers) {
        this.stickers = stickers;
    }

    public void setType(int type) {
        this.type = type;
    }
}
