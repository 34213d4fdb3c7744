/*
 * Holds a saved draft of a post: the photo records, location, text, save place, chosen share
 * platforms, and the per-picture tags, sticker views and filter settings used to rebuild the
 * editing screens. Every setter stores the reference it is given without copying, and every
 * collection field stays null until set, so readers must handle null. getPhotos is the one
 * accessor with a side effect: it points each photo back at its draft image before returning.
 */
package com.sina.weibocamera.model;

import android.text.TextUtils;

import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.view.StickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DraftModel implements Serializable {
    private ArrayList<JsonPublishPhoto> mPhotos;
    private LocationModel mLocationModel;
    private String mContent;
    private int mSavePlace;//保存草稿的地点

    private ArrayList<ShareState> mSharePlatforms = null;//选择的分享的平台

    // 用于还原TagPoint编辑界面
    private ArrayList<TagData> mTempTags = null;
    /**
     * Per-picture maps keyed by String; each stays null until its setter runs.
     */
    private HashMap<String, ArrayList<TagData>> mTagItems = null;
    private ArrayList<StickerView> mTempViewList = null;
    private HashMap<String, ArrayList<StickerView>> mStickerViews = null;
    private HashMap<String, FilterController.FilterToolMessage> mFilterToolMess = null;
    /**
     * Defaults to 0 when never set, including for a draft built by either constructor.
     */
    private int mCurrentPosition;



    public DraftModel(){
        super();
    }

    /**
     * Stores the photo list itself, so later edits to the caller's list change the draft.
     */
    public DraftModel(ArrayList<JsonPublishPhoto> photos,LocationModel locationModel, String content, int savePlace) {
        super();
        mPhotos = photos;
        mLocationModel = locationModel;
        mContent = content;
        mSavePlace = savePlace;
    }

    public String getContent() {
        return mContent;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public HashMap<String, FilterController.FilterToolMessage> getFilterToolMess() {
        return mFilterToolMess;
    }

    public LocationModel getLocationModel() {
        return mLocationModel;
    }

    public ArrayList<JsonPublishPhoto> getPhotos() {
        // A photo with a non-empty draft image string has both its original and current URI reset
        // to that string on every call; null entries and photos without one are left as they are,
        // and a null list is returned as null.
        if (mPhotos != null) {
            for (JsonPublishPhoto photo : mPhotos) {
                if (photo != null && !TextUtils.isEmpty(photo.getDraftImageStr())) {
                    photo.setImageUriOriginal(photo.getDraftImageStr());
                    photo.setImageUri(photo.getDraftImageStr());
                }
            }
        }
        return mPhotos;
    }

    public int getSavePlace() {
        return mSavePlace;
    }

    public ArrayList<ShareState> getSharePlatforms() {
        return mSharePlatforms;
    }

    public HashMap<String, ArrayList<StickerView>> getStickerViews() {
        return mStickerViews;
    }

    public HashMap<String, ArrayList<TagData>> getTagItems() {
        return mTagItems;
    }

    public ArrayList<TagData> getTempTags() {
        return mTempTags;
    }

    public ArrayList<StickerView> getTempViewList() {
        return mTempViewList;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setFilterToolMess(HashMap<String, FilterController.FilterToolMessage> filterToolMess) {
        mFilterToolMess = filterToolMess;
    }

    public void setLocationModel(LocationModel locationModel) {
        mLocationModel = locationModel;
    }

    public void setPhotos(ArrayList<JsonPublishPhoto> photos) {
        mPhotos = photos;
    }

    public void setSavePlace(int savePlace) {
        mSavePlace = savePlace;
    }

    public void setSharePlatforms(ArrayList<ShareState> sharePlatforms) {
        mSharePlatforms = sharePlatforms;
    }

    public void setStickerViews(HashMap<String, ArrayList<StickerView>> stickerViews) {
        mStickerViews = stickerViews;
    }

    public void setTagItems(HashMap<String, ArrayList<TagData>> tagItems) {
        mTagItems = tagItems;
    }

    public void setTempTags(ArrayList<TagData> tempTags) {
        mTempTags = tempTags;
    }

    public void setTempViewList(ArrayList<StickerView> tempViewList) {
        mTempViewList = tempViewList;
    }
}
