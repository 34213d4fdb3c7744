/*
 * Holds one ORMLite row of table json_sp_mixed that refers to a single sticker or a sticker
 * package, along with a filter id and strength, icon and sign URLs and a name. Numeric values are
 * kept as strings in the table. The int setters write their decimal text and the getters parse it
 * back, using a default when the column is empty or null.
 */
package com.sina.weibocamera.model.json.sticker;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "json_sp_mixed")
public class JsonSPMixed implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * Values for the type column. getType returns 0 when no type was set, which matches neither
     * value.
     */
    public static final int TYPE_STICKER = 1;

    public static final int TYPE_STICKER_PACKAGE = 2;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String filter_id;

    @DatabaseField
    private String filter_strength;

    @DatabaseField
    private String icon_url;

    @DatabaseField
    private String sign_url;

    @DatabaseField
    private String name;

    /**
     * Both foreign references are reloaded in full on read because foreignAutoRefresh is set.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonSticker sticker;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonStickerPackage stickerpackage;

    @DatabaseField
    private String type;

    public int getFilterId() {
        // Returns -1 when no filter id was stored. A non-numeric string throws
        // NumberFormatException from Integer.parseInt.
        return !TextUtils.isEmpty(filter_id) ? Integer.parseInt(filter_id) : -1;
    }

    public int getFilterStrength() {
        // Defaults to 100 when empty, so a row saved without setFilterStrength reads back as 100.
        return !TextUtils.isEmpty(filter_strength) ? Integer.parseInt(filter_strength) : 100;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getName() {
        return name;
    }

    public String getSignUrl() {
        return sign_url;
    }

    public JsonSticker getSticker() {
        return sticker;
    }

    public JsonStickerPackage getStickerPackage() {
        return stickerpackage;
    }

    public int getType() {
        // Same rule as the filter getters: "2" parses to 2 (TYPE_STICKER_PACKAGE), and an empty or
        // null value gives 0.
        return !TextUtils.isEmpty(type) ? Integer.parseInt(type) : 0;
    }

    public void setFilterId(int id) {
        filter_id = "" + id;
    }

    public void setFilterStrength(int strength) {
        filter_strength = "" + strength;
    }

    public void setIconUrl(String url) {
        this.icon_url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignUrl(String url) {
        this.sign_url = url;
    }

    public void setSticker(JsonSticker sticker) {
        this.sticker = sticker;
    }

    public void setStickerPackage(JsonStickerPackage stickerPackage) {
        this.stickerpackage = stickerPackage;
    }

    public void setType(int type) {
        this.type = "" + type;
    }
}
