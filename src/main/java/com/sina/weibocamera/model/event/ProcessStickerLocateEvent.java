/*
 * Carries a JsonSPMixed and a JsonSticker together, both set at construction. The fields are
 * package-private, so classes in this package can also reach them directly.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.model.json.sticker.JsonSticker;

public class ProcessStickerLocateEvent {


    JsonSPMixed mSpMixed;
    JsonSticker mSticker;

    public ProcessStickerLocateEvent(JsonSPMixed spMixed, JsonSticker sticker) {
        mSpMixed = spMixed;
        mSticker = sticker;
    }

    public JsonSPMixed getSpMixed() {
        return mSpMixed;
    }

    public JsonSticker getSticker() {
        return mSticker;
    }

}
