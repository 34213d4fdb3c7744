/*
 * Serializable response holder for an ArrayList of JsonSticker items, read and replaced through
 * getSList and setSList; the field is null until set.
 */
package com.sina.weibocamera.camerakit.model.response;

import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

import java.io.Serializable;
import java.util.ArrayList;

public class StickerListObject implements Serializable {
    private ArrayList<JsonSticker> stickers;

    public ArrayList<JsonSticker> getSList() {
        return stickers;
    }

    public void setSList(ArrayList<JsonSticker> stickers) {
        this.stickers = stickers;
    }
}
