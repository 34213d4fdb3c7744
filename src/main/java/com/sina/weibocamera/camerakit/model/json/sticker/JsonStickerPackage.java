/*
 * Serializable data holder for one sticker package: its id, name, version, category, icon URL, a
 * sticker count kept as a string, the sticker list and a semicolon-joined string of sticker ids.
 * setStickers fills both the list and the id string together. setStickersOnly replaces the list
 * and leaves the id string as it was, so the two can then disagree.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class JsonStickerPackage implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final String STICKER_IDS_SEPARATOR = ";";// 贴纸ID之间的分割符

    private String pkgid;//贴纸包id
    private String name;//贴纸包名称
    private String ver;//贴纸包的版本号
    private String catid;//贴纸包的所属分类

    private String icon_url;//icon
    private String sticker_count;//贴纸的数量
    /**
     * Holds ids joined by STICKER_IDS_SEPARATOR; it is filled by setStickers or setStickerIds and
     * is null until one of them runs.
     */
    private String stickerIds;
    private List<JsonSticker> stickers;// 贴纸数据

    public String getId() {
        return pkgid;
    }

    public void setId(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getStickerCount() {
        return sticker_count;
    }

    public void setStickerCount(String sticker_count) {
        this.sticker_count = sticker_count;
    }

    public String getStickerIds() {
        return stickerIds;
    }

    public void setStickerIds(String ids) {
        this.stickerIds = ids;
    }

    /**
     * For a non-empty list, stores it and rebuilds stickerIds by appending each non-null sticker's
     * id followed by ";". For example, stickers with ids "a", null entry, "b" give "a;b;", with a
     * trailing separator. An empty list leaves both the list and stickerIds unchanged.
     */
    public void setStickers(List<JsonSticker> stickers) {
        if (stickers.size() > 0) {
            this.stickers = stickers;
            // 默认配置所有贴纸id
            StringBuffer idListSb = new StringBuffer();
            for (JsonSticker s : stickers) {
                if (s != null) {
                    idListSb.append(s.getId());
                    idListSb.append(";");
                }
            }
            stickerIds = idListSb.toString();
        }
    }

    /**
     * Replaces only the list; stickerIds keeps whatever value it had before.
     */
    public void setStickersOnly(List<JsonSticker> stickers) {
        this.stickers = stickers;
    }

    public List<JsonSticker> getStickers() {
        return stickers;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getCatId() {
        return catid;
    }

    public void setCatId(String catid) {
        this.catid = catid;
    }
}
