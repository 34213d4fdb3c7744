/*
 * Serializable wrapper around a list of sticker packages; with no setter or constructor here,
 * getList returns the field as it stands, null if never filled.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonStickerPackageList implements Serializable {
    private static final long serialVersionUID = 0L;
    private ArrayList<JsonStickerPackage> list;
    
    public ArrayList<JsonStickerPackage> getList() {
        return list;
    }
}
