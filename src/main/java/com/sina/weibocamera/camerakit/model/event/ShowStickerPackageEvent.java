/*
 * Event naming a sticker package by string id and one sticker inside it by int id, both fixed at
 * construction.
 */
package com.sina.weibocamera.camerakit.model.event;

public class ShowStickerPackageEvent {

    private String mStickerPackageId;
    private int mStickerId;

    public ShowStickerPackageEvent(String id,int sticketId){
        mStickerPackageId = id;
        mStickerId =sticketId;
    }

    public String getStickerPackageId() {
        return mStickerPackageId;
    }

    public int getStickerId() {
        return mStickerId;
    }
}
