/*
 * Serializable wrapper around a list of StickerLibraryCardType entries, with a plain getter and
 * setter; the list is null until set.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.List;

public class StickerLibraryCardTypeList implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<StickerLibraryCardType> list;

    public List<StickerLibraryCardType> getList() {
        return list;
    }

    public void setList(List<StickerLibraryCardType> list) {
        this.list = list;
    }
}
