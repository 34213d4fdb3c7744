/*
 * Describes a sticker package both as an ORMLite row in json_sticker_package and as a parsed API
 * object. initFromJsonObject fills only the package header. The member stickers arrive separately:
 * setStickers also records their ids in the stickerIds column, while setStickersOnly does not. The
 * sticker list itself has no annotation, so ORMLite does not store it.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

@DatabaseTable(tableName = "json_sticker_package")
public class JsonStickerPackage extends JsonDataObject implements
        Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String iconUrl;
    /**
     * Each id is followed by a semicolon, so stickers 3 and 7 give "3;7;". Only setStickers
     * rebuilds this value, and parsing never does.
     */
    @DatabaseField
    private String stickerIds;
    @DatabaseField
    private String stickerCount;
    @DatabaseField
    private String ver;

    /**
     * Kept in memory only; after loading from the database it must be set again through
     * setStickers or setStickersOnly.
     */
    private List<JsonSticker> stickers;

    public static final String STICKER_IDS_SEPARATOR = ";";

    public JsonStickerPackage() {
    }

    public JsonStickerPackage(String jsonString) throws ApiException {
        super(jsonString);
    }

    public JsonStickerPackage(JSONObject object) throws ApiException {
        super(object);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStickerCount() {
        return stickerCount;
    }

    public String getStickerIds() {
        return stickerIds;
    }

    public List<JsonSticker> getStickers() {
        return stickers;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Sets id (from "pkgid"), name, icon, count and version; stickerIds and stickers keep whatever
     * they held before.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject obj) {
        id = obj.optString("pkgid");
        name = obj.optString("name");
        iconUrl = obj.optString("icon_url");
        stickerCount = obj.optString("sticker_count");
        ver = obj.optString("ver");
        return this;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStickerCount(String stickerCount) {
        this.stickerCount = stickerCount;
    }

    public void setStickerIds(String stickerIds) {
        this.stickerIds = stickerIds;
    }

    /**
     * An empty list changes nothing, so both the stickers and the stickerIds string keep their
     * previous values. Null entries stay in the list but are left out of the id string.
     */
    public void setStickers(List<JsonSticker> stickers) {
        if(stickers.size()>0){
            this.stickers = stickers;
	        StringBuffer sb = new StringBuffer();
	        for(JsonSticker sticker:stickers){
	        	if(sticker!=null){
	        		sb.append(sticker.getId());
	        		sb.append(STICKER_IDS_SEPARATOR);
	        	}
	        }
	        stickerIds = sb.toString();
        }
    }
    /**
     * Replaces the list, even with an empty one, and leaves stickerIds unchanged, so the two can
     * hold different sets of stickers.
     */
    public void setStickersOnly(List<JsonSticker> stickers) {
    	this.stickers = stickers;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
