/*
 * Event bundling a mixed sticker description with one sticker, both set in the constructor and
 * read through getters; the fields are package-visible, so same-package code can still replace
 * them.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

public class ProcessStickerLocateEvent {

    JsonSPMixed mSpMixed;
    JsonSticker mSticker;

    public ProcessStickerLocateEvent(JsonSPMixed spMixed,JsonSticker sticker){
        mSpMixed = spMixed;
        mSticker =sticker;
    }

    public JsonSPMixed getSpMixed() {
        return mSpMixed;
    }

    public JsonSticker getSticker() {
        return mSticker;
    }




}
