/*
 * Holds one picture being edited for publishing: its photo record plus the tags, sticker views and
 * filter settings applied to it. Equality and hashing both come from the photo record's
 * getHashCodeToHold value, so two instances with the same value count as one picture in sets and
 * lists whatever their edits. The filter settings are a snapshot made lazily by saveFilterTool,
 * and the tag and sticker lists are owned here and returned live.
 */
package com.sina.weibocamera.model;

import android.net.Uri;

import com.sina.weibocamera.controller.FilterController;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.view.StickerView;
import com.weibo.fastimageprocessing.FastImageProcessing;
import com.weibo.fastimageprocessing.tools.ShiftShaftTool;
import com.weibo.fastimageprocessing.tools.Tool;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.filter.Filter;
import com.weibo.fastimageprocessing.tools.magic.Magic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DestPic implements Serializable {
    private JsonPublishPhoto mPhotoInfo;
    private ArrayList<TagData> mTagList = new ArrayList<>();
    private ArrayList<StickerView> mStickerViewList = new ArrayList<>();
    private FilterController.FilterToolMessage mFilterToolMess = null;

    public DestPic(Uri imageUri, boolean isCameraOriginalPic, boolean bPicChanged) {
        mPhotoInfo = new JsonPublishPhoto(imageUri);
        // A false flag leaves the photo record's own default instead of writing false.
        if (isCameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(isCameraOriginalPic);
        }
        if (bPicChanged) {
            mPhotoInfo.setIsPicChanged(bPicChanged);
        }
    }

    public DestPic(String imageUriStr, boolean isCameraOriginalPic) {
        mPhotoInfo = new JsonPublishPhoto(imageUriStr);
        if (isCameraOriginalPic) {
            mPhotoInfo.setCameraOriginalPic(isCameraOriginalPic);
        }
    }

    public DestPic(JsonPublishPhoto photoInfo) {
        mPhotoInfo = photoInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof DestPic) {
            DestPic destPic = (DestPic) o;
            return mPhotoInfo.getHashCodeToHold().equals(destPic.getPhotoInfo().getHashCodeToHold());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mPhotoInfo.getHashCodeToHold().hashCode();
    }

    public FilterController.FilterToolMessage getFilterToolMess() {
        return mFilterToolMess;
    }

    public JsonPublishPhoto getPhotoInfo() {
        return mPhotoInfo;
    }

    /**
     * Returns the live list, so a caller's additions and removals change this picture's stickers.
     */
    public ArrayList<StickerView> getStickerViewList() {
        return mStickerViewList;
    }

    public ArrayList<TagData> getTagList() {
        return mTagList;
    }

    public void removeStickerView(StickerView stickerView) {
        mStickerViewList.remove(stickerView);
    }

    /**
     * Creates the settings object if needed even when filterId is not positive; in that case
     * earlier values are kept, so saveFilterTool(0, 50) after saving filter 3 at 80 still leaves 3
     * and 80.
     */
    public void saveFilterTool(int filterId, int filterProgress) {
        if (mFilterToolMess == null) {
            mFilterToolMess = FilterController.getInstance().new FilterToolMessage();
        }
        if (filterId > 0) {
            mFilterToolMess.filterId = filterId;
            mFilterToolMess.filterProgress = filterProgress;
        }
    }

    public void saveFilterTool(FastImageProcessing mFastImageProcessing) {
        if (mFilterToolMess == null) {
            mFilterToolMess = FilterController.getInstance().new FilterToolMessage();
        }
        // Without a used filter the id becomes -1 but the old filterProgress stays; a filter
        // without an adjuster also keeps the old progress.
        Filter filter = mFastImageProcessing.getUsedFilter();
        if (filter != null) {
            mFilterToolMess.filterId = filter.getId();
            Adjuster filterAdjuster = filter.getAdjuster();
            if (filterAdjuster != null) {
                mFilterToolMess.filterProgress = filterAdjuster.getProgress();
            }
        } else {
            mFilterToolMess.filterId = -1;
        }

        // Magic follows the same rule as the filter: -1 when none is used, and progress kept when
        // there is no adjuster.
        Magic magic = mFastImageProcessing.getUsedMagic();
        if (magic != null) {
            mFilterToolMess.magicId = magic.getId();
            Adjuster magicAdjuster = magic.getAdjuster();
            if (magicAdjuster != null) {
                mFilterToolMess.magicProgress = magicAdjuster.getProgress();
            }
        } else {
            mFilterToolMess.magicId = -1;
        }

        mFilterToolMess.useFilterFirst = mFastImageProcessing.isUseFilterFirst();
        mFilterToolMess.useDehaze = mFastImageProcessing.isUseDehaze();
        mFilterToolMess.useEnhance = mFastImageProcessing.isUseEnhanze();
        mFilterToolMess.beautyLevel = mFastImageProcessing.getBeautyLevel();
        mFilterToolMess.faceLevel = mFastImageProcessing.getFaceLevel();

        // Each used tool becomes a new item with its name, its progress when it has an adjuster,
        // and its type when it is a ShiftShaftTool; a null or empty tool list stores null, not an
        // empty list.
        List<Tool> tools = mFastImageProcessing.getUsedTools();
        if (tools != null && tools.size() > 0) {
            ArrayList<FilterController.FilterToolItem> toolItems = new ArrayList<FilterController.FilterToolItem>();

            for (Tool tool : tools) {
                FilterController.FilterToolItem filterToolItem = FilterController.getInstance().new FilterToolItem();
                filterToolItem.name = tool.getName();
                Adjuster adjuster = tool.getAdjuster();
                if (adjuster != null) {
                    filterToolItem.progress =  adjuster.getProgress();
                }
                if (tool instanceof ShiftShaftTool) {
                    filterToolItem.type = ((ShiftShaftTool) tool).getType();
                }
                toolItems.add(filterToolItem);
            }
            mFilterToolMess.tools = toolItems;
        } else {
            mFilterToolMess.tools = null;
        }

    }

    /**
     * Duplicates are allowed; removeStickerView removes only the first equal entry.
     */
    public void saveStickerView(StickerView stickerView) {
        mStickerViewList.add(stickerView);
    }

    /**
     * Copies the elements into the owned list, so later changes to the caller's list do not reach
     * this picture.
     */
    public void saveTagList(ArrayList<TagData> tagList) {
        mTagList.clear();
        mTagList.addAll(tagList);
    }
}
