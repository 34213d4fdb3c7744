/*
 * Serializable wrapper for a list of sticker package styles, given at construction and replaceable
 * later through setStyles.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;

import java.io.Serializable;
import java.util.List;

public class StickerPackageStyleList implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<StickerPackageStyle> styles;

    /**
     * Keeps the caller's list by reference, so later changes to it are visible through getStyles.
     */
    public StickerPackageStyleList(List<StickerPackageStyle> styles) {
        this.styles = styles;
    }

    public List<StickerPackageStyle> getStyles() {
        return styles;
    }

    public void setStyles(List<StickerPackageStyle> styles) {
        this.styles = styles;
    }
}
