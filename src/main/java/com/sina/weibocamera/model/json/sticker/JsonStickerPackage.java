/*
 * Holds a sticker package stored by ORMLite in table json_sticker_package, keyed by pkgid. The
 * sticker objects themselves are not a column. Their ids are kept as one separator-joined string
 * in stickerIds, which setStickers derives from the list and setStickerIds sets directly.
 * setStickersOnly replaces the in-memory list without touching stickerIds.
 */
package com.sina.weibocamera.model.json.sticker;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "json_sticker_package")
public class JsonStickerPackage implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final String STICKER_IDS_SEPARATOR = ";";

    @DatabaseField(id = true)
    private String pkgid;

    @DatabaseField
    private String name;

    @DatabaseField
    private String ver;

    @DatabaseField
    private String icon_url;

    @DatabaseField
    private String sticker_count;

    @DatabaseField
    private String stickerIds; // sticker ids, each followed by STICKER_IDS_SEPARATOR

    /**
     * Neither stickers nor catid is annotated, so both are null on packages read back from the
     * database.
     */
    private List<JsonSticker> stickers;

    private String catid;

    public String getCatId() {
        return catid;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getId() {
        return pkgid;
    }

    public String getName() {
        return name;
    }

    public String getStickerCount() {
        return sticker_count;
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

    public void setCatId(String catid) {
        this.catid = catid;
    }

    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(String id) {
        this.pkgid = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStickerCount(String sticker_count) {
        this.sticker_count = sticker_count;
    }

    /**
     * Ignores an empty list and leaves both fields unchanged, while a null list throws
     * NullPointerException. Null entries are skipped when building the id string, so stickers with
     * ids 3, null and 7 give "3;7;" with a trailing separator.
     */
    public void setStickers(List<JsonSticker> stickers) {
        if (stickers.size() > 0) {
            this.stickers = stickers;
            StringBuffer sb = new StringBuffer();
            for (JsonSticker s : stickers) {
                if (s != null) {
                    sb.append(s.getId()).append(STICKER_IDS_SEPARATOR);
                }
            }
            this.stickerIds = sb.toString();
        }
    }

    public void setStickerIds(String ids) {
        this.stickerIds = ids;
    }

    public void setStickersOnly(List<JsonSticker> stickers) {
        this.stickers = stickers;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
