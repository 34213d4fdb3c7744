/*
 * Describes a sticker-list entry that is either a single sticker or a sticker package, with an
 * optional preset filter, a name, and icon and sign urls. Numeric values are kept as strings and
 * converted on read by NumberUtil2. Each getter has its own default for a null or empty string.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import android.text.TextUtils;

import com.sina.weibocamera.common.util.NumberUtil2;

import java.io.Serializable;

public class JsonSPMixed implements Serializable {

    private static final long serialVersionUID = 0L;
    public static final int TYPE_STICKER = 1;
    public static final int TYPE_STICKER_PACKAGE = 2;

    /**
     * Kept as text. The int setters write decimal strings, so setFilterStrength(80) stores "80".
     */
    private String filter_id;
    private String filter_strength;
    private String type;
    private String icon_url;
    private String sign_url;
    private String name;
    private int id;

    /**
     * Both nested objects are separate fields, and nothing in this class links either one to the
     * type value.
     */
    private JsonSticker sticker;
    private JsonStickerPackage stickerpackage;

    /**
     * A missing filter id reads as -1, a missing strength as 100 and a missing type as 0.
     */
    public int getFilterId() {
        return !TextUtils.isEmpty(filter_id) ? NumberUtil2.parseInt(filter_id) : -1;
    }

    public void setFilterId(int filter_id) {
        this.filter_id = filter_id + "";
    }

    public int getFilterStrength() {
        return !TextUtils.isEmpty(filter_strength) ? NumberUtil2.parseInt(filter_strength) : 100;
    }

    public void setFilterStrength(int filter_strength) {
        this. filter_strength= filter_strength + "";
    }

    public int getType() {
        return !TextUtils.isEmpty(type) ? NumberUtil2.parseInt(type) : 0;
    }

    public void setType(int type) {
        this. type= type + "";
    }


    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String iconUrl) {
        this.icon_url = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignUrl() {
        return sign_url;
    }

    public void setSignUrl(String signUrl) {
        this.sign_url = signUrl;
    }

    public JsonSticker getSticker() {
        return sticker;
    }

    public void setSticker(JsonSticker sticker) {
        this.sticker = sticker;
    }

    public JsonStickerPackage getStickerPackage() {
        return stickerpackage;
    }

    public void setStickerPackage(JsonStickerPackage stickerPackage) {
        stickerpackage = stickerPackage;
    }

}
