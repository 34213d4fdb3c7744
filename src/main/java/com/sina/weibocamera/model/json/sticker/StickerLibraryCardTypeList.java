/*
 * Serializable wrapper around a list of StickerLibraryCardType entries, exposed unchanged through
 * a getter and a setter. The list is stored by reference rather than copied, so changes to the
 * caller's list show here.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardType;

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
