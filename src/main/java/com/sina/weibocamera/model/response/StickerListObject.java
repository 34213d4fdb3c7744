/*
 * Serializable holder for JsonSticker stickers, accessed through getSList and setSList.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.sticker.JsonSticker;

import java.io.Serializable;
import java.util.ArrayList;

public class StickerListObject implements Serializable {

    private ArrayList<JsonSticker> stickers;

    public ArrayList<JsonSticker> getSList() {
        return stickers;
    }

    /**
     * Stores the passed reference, so later changes to that list show through getSList.
     */
    public void setSList(ArrayList<JsonSticker> stickers) {
        this.stickers = stickers;
    }
}
