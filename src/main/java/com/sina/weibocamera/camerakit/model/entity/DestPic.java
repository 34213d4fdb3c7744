/*
 * Holds one picture being prepared for publishing: its photo info plus the tags, stickers and
 * filter tool info attached to it while editing. Identity comes only from the photo info's held
 * hash code, so equals and hashCode ignore the edit lists.
 */
package com.sina.weibocamera.camerakit.model.entity;

import android.net.Uri;

import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;

import java.io.Serializable;
import java.util.ArrayList;

public class DestPic implements Serializable {

    private static final long serialVersionUID = 0L;

    private JsonPublishPhoto mPhotoInfo;
    private ArrayList<TagItem> mTagList;
    private ArrayList<StickerView> mStickerViewList;
    private FilterManager2.FilterToolInfo mFilterToolMess;

    /**
     * Each flag is passed on only when true, so a false argument leaves the photo info's own
     * default.
     */
    public DestPic(Uri picUri, boolean isCameraOriginalPic, boolean isPicChanged) {
        mTagList = new ArrayList<>();
        mStickerViewList = new ArrayList<>();
        mFilterToolMess = null;
        mPhotoInfo = new JsonPublishPhoto(picUri);
        if (isCameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(isCameraOriginalPic);
        }
        if (isPicChanged) {
            mPhotoInfo.setIsPicChanged(isPicChanged);
        }
    }

    public DestPic(String picPath, boolean isCameraOriginalPic) {
        mTagList = new ArrayList<>();
        mStickerViewList = new ArrayList<>();
        mFilterToolMess = null;
        mPhotoInfo = new JsonPublishPhoto(picPath);
        if (isCameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(isCameraOriginalPic);
        }
    }

    /**
     * Wraps the given photo info as is; the edit lists start empty and the filter info is null.
     */
    public DestPic(JsonPublishPhoto photoInfo) {
        mTagList = new ArrayList<>();
        mStickerViewList = new ArrayList<>();
        mFilterToolMess = null;
        mPhotoInfo = photoInfo;
    }

    public JsonPublishPhoto getPhotoInfo() {
        return mPhotoInfo;
    }

    public FilterManager2.FilterToolInfo getFilterToolMess() {
        return mFilterToolMess;
    }

    public ArrayList<StickerView> getStickerViewList() {
        return mStickerViewList;
    }

    public void saveStickerView(StickerView stickerView) {
        mStickerViewList.add(stickerView);
    }

    public void removeStickerView(StickerView stickerView) {
        mStickerViewList.remove(stickerView);
    }

    public ArrayList<TagItem> getTagList() {
        return mTagList;
    }

    /**
     * Replaces the contents but keeps the same list object, so a list previously returned by
     * getTagList sees the new tags.
     */
    public void saveTagList(ArrayList<TagItem> tagList) {
        mTagList.clear();
        mTagList.addAll(tagList);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with equal held hash codes are equal even if their tags or stickers
        // differ; hashCode uses the same key, so hashed collections stay consistent with equals.
        return this == o || o instanceof DestPic && mPhotoInfo.getHashCodeToHold().equals(((DestPic) o).getPhotoInfo().getHashCodeToHold());
    }

    @Override
    public int hashCode() {
        return mPhotoInfo.getHashCodeToHold().hashCode();
    }
}
