/*
 * Groups sticker library cards under one display name. Parsing fills only the name, so the card
 * list must come from the two-argument constructor or from setlCardList.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Json class :贴纸库的卡片列表
 */
public class JsonStickerLibraryCardList extends JsonDataObject implements Serializable {

    private String lName;

    private List<JsonStickerLibraryCard> lCardList;

    public JsonStickerLibraryCardList(){
    }

    public JsonStickerLibraryCardList (String lName, List<JsonStickerLibraryCard> lCardList){
        this.lName = lName;
        this.lCardList = lCardList;
    }

    public List<JsonStickerLibraryCard> getlCardList() {
        return lCardList;
    }

    public String getlName() {
        return lName;
    }

    /**
     * The name is read from the "showname" key, not "name", and is an empty string when that key
     * is missing. Any card list already set is kept.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {

        this.lName = jsonObject.optString("showname");

        return this;
    }

    public void setlCardList(List<JsonStickerLibraryCard> lCardList) {
        this.lCardList = lCardList;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }
}
