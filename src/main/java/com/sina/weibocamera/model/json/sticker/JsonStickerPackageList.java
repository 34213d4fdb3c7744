/*
 * Wraps a list of sticker packages. getList returns null until the field is filled, for instance
 * by a JSON parser.
 */
package com.sina.weibocamera.model.json.sticker;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonStickerPackageList implements Serializable {
    private ArrayList<JsonStickerPackage> list;

    public ArrayList<JsonStickerPackage> getList() {
        return list;
    }
}
