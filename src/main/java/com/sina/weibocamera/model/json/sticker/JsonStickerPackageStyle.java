/*
 * Holds a tag label made of an id and a title. It is built either directly from the two strings or
 * from JSON. The JSON constructor hands the object to the JsonDataObject constructor and can throw
 * ApiException from there.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Json Class：tag标签
 */
public class JsonStickerPackageStyle extends JsonDataObject implements Serializable {

    private String cid;
    private String title;

    public JsonStickerPackageStyle (String cid , String title){
        this.cid = cid;
        this.title = title;
    }

    public JsonStickerPackageStyle(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A missing "cid" or "title" key becomes an empty string through optString. Returns this.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {
        this.cid = jsonObject.optString("cid");
        this.title = jsonObject.optString("title");
        return this;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gives text such as JsonStickerPackageStyle{cid='7', title='cute'}. A null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "JsonStickerPackageStyle{" +
                "cid='" + cid + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
