/*
 * Carries a sticker package id and an int sticker id; the constructor takes the package id first,
 * then the sticker id.
 */
package com.sina.weibocamera.model.event;

public class ShowStickerPackageEvent {

    private int mStickerId;
    private String mStickerPackageId;

    public ShowStickerPackageEvent(String stickerPackageId, int stickerId) {

        mStickerId = stickerId;
        mStickerPackageId = stickerPackageId;
    }

    public int getStickerId() {
        return mStickerId;
    }

    public String getStickerPackageId() {
        return mStickerPackageId;
    }
}
