/*
 * Gson fills tickers from the JSON key dynamicstickers; the list stays null when that key is
 * missing.
 */
package com.sina.weibocamera.camerakit.model.json.effect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonDynamicStickerList implements Serializable {
    private static final long serialVersionUID = 0L;

    @SerializedName("dynamicstickers")
    public ArrayList<JsonEffect> tickers;
}
