/*
 * Serializable response holder for a list of JsonSPMixed items, read and replaced through
 * getSpList and setSpList.
 */
package com.sina.weibocamera.camerakit.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;

import java.io.Serializable;
import java.util.ArrayList;

public class SPMixedListObject implements Serializable {
    /**
     * Gson reads and writes this field under the JSON key "list", so the Java field name can
     * differ from the wire name.
     */
    @SerializedName("list")
    private ArrayList<JsonSPMixed> stickers;

    public ArrayList<JsonSPMixed> getSpList() {
        return stickers;
    }

    public void setSpList(ArrayList<JsonSPMixed> stickers) {
        this.stickers = stickers;
    }
}
