/*
 * Serializable wrapper around a list of StickerPackageStyle entries, filled by the constructor and
 * replaceable through setStyles; the field is named categories while its accessors call the same
 * entries styles.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerPackageStyleList implements Serializable {
    private static final long serialVersionUID = 0L;
    private List<StickerPackageStyle> categories;

    public List<StickerPackageStyle> getStyles() {
        return categories;
    }

    public void setStyles(List<StickerPackageStyle> categories) {
        this.categories = categories;
    }

    public StickerPackageStyleList(List<StickerPackageStyle> categories) {
        this.categories = categories;
    }
}
