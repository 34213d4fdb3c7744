/*
 * Serializable holder for JsonSPMixed stickers, accessed through getSpList and setSpList.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.sticker.JsonSPMixed;

import java.io.Serializable;
import java.util.ArrayList;

public class SPMixedListObject implements Serializable {

    private ArrayList<JsonSPMixed> stickers;

    public ArrayList<JsonSPMixed> getSpList() {
        return stickers;
    }

    /**
     * Stores the passed reference, so later changes to that list show through getSpList.
     */
    public void setSpList(ArrayList<JsonSPMixed> stickers) {
        this.stickers = stickers;
    }
}
