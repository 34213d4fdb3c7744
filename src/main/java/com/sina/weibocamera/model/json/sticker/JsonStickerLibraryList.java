/*
 * Represents one entry of the sticker library's outer list. It is tagged by a type string and has
 * one slot for a single card and another for a card list. Parsing reads only the type, so the card
 * or the list is attached afterwards through its setter.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Json class ：贴纸库卡片列表(二维数组的每个一纬)
 */
public class JsonStickerLibraryList extends JsonDataObject implements Serializable{

    private String type;

    private JsonStickerLibraryCard stickerLibraryCard;

    private JsonStickerLibraryCardList stickerLibraryCardList;

    public JsonStickerLibraryCard getStickerLibraryCard() {
        return stickerLibraryCard;
    }

    public JsonStickerLibraryCardList getStickerLibraryCardList() {
        return stickerLibraryCardList;
    }

    public String getType() {
        return type;
    }

    /**
     * The type is read with optString, so a missing "type" gives an empty string rather than null.
     * Callers comparing the type should expect "".
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {
        this.type = jsonObject.optString("type");

        return this;
    }

    public void setStickerLibraryCard(JsonStickerLibraryCard stickerLibraryCard) {
        this.stickerLibraryCard = stickerLibraryCard;
    }

    public void setStickerLibraryCardList(JsonStickerLibraryCardList stickerLibraryCardList) {
        this.stickerLibraryCardList = stickerLibraryCardList;
    }

    public void setType(String type) {
        this.type = type;
    }
}
