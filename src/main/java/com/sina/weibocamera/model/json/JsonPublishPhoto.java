/*
 * Carries one photo waiting to be published: the working image path plus its original and tagged
 * versions, and the chosen filter, frame, sticker, brush and watermark ids. It also holds the post
 * text, location, face and beauty levels, tags and upload progress. Each constructor that takes an
 * image sets all three path fields to the same value, and the setters can then change them
 * independently. It is a plain serializable bag with no checks; only mHashCodeToHold is fixed when
 * the object is built.
 */
package com.sina.weibocamera.model.json;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * <p>
 * 待发布的图片的model
 * </p>
 */
public class JsonPublishPhoto implements Serializable {

    private String filterId;// 滤镜ID
    private String frameId;// 边框ID
    public String id;
    private String imageUri;
    private String stickIds;// 贴纸ID
    private String brushId;// 画笔ID
    private String content;// 微博内容
    private String latitude;// 纬度
    private String longitude;// 经度
    private int progress;// 发布进度
    private String pic_id;// 获取对应图片的ID
    private String watermarkId;//水印ID
    private int mFaceLevel;
    private int mBeautyLevel;// 美颜程度
    private List<String> mStickerTags;// 贴纸的tag
    private String tag_points;// tag坐标
    private List<JsonPicTag> mTagList;// 标签列表
    private boolean mIsCameraOriginalPic = false;//是否是相机拍摄原始图片
    private String mDraftImageStr;// 草稿图片路径
    private boolean mIsupload;// 是否已发布
    private boolean mIsPicChanged = false;//图片是否有变化
    /**
     * Set once from this instance's identity hash at construction and never changed, so it keeps
     * its value after fields change or after serialization, where a fresh hashCode() would differ.
     */
    private String mHashCodeToHold;
    private String mImageUriOriginalStr;//保存图片原始路径
    private String mImageUri_Tags;//保存带有标签信息的图片路径
    private String tmpCompareFilePath;

    public JsonPublishPhoto() {
        // This constructor leaves all three image paths null.
        mHashCodeToHold = "" + hashCode();
    }

    public JsonPublishPhoto(String imageUri) {
        // All three paths start equal; new JsonPublishPhoto("/sdcard/a.jpg") makes getImageUri,
        // getImageUriOriginal and getImageUriTags all return that string.
        this.imageUri = imageUri;
        this.mImageUriOriginalStr = imageUri;
        this.mImageUri_Tags = imageUri;
        mHashCodeToHold = "" + hashCode();
    }

    public JsonPublishPhoto(Uri imageUri) {
        String url = "";
        try {
            // Decoding turns percent escapes back into characters, so "%20" becomes a space, and
            // it also turns "+" into a space; if the encoding exception is thrown, url stays
            // empty.
            url = URLDecoder.decode(imageUri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.imageUri = url;
        this.mImageUriOriginalStr = url;
        this.mImageUri_Tags = url;
        mHashCodeToHold = "" + hashCode();
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public String getBrushId() {
        return brushId;
    }

    public String getContent() {
        return content;
    }

    public String getDraftImageStr() {
        return mDraftImageStr;
    }

    public int getFaceLevel() {
        return mFaceLevel;
    }

    public String getFilterId() {
        return filterId;
    }

    public String getFrameId() {
        return frameId;
    }

    public String getHashCodeToHold() {
        return mHashCodeToHold;
    }

    public String getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getImageUriOriginal() {
        return mImageUriOriginalStr;
    }

    public Uri getImageUriOriginalUri() {
        // Returns null for a null or empty path instead of parsing it.
        if (TextUtils.isEmpty(mImageUriOriginalStr)) {
            return null;
        }
        return Uri.parse(mImageUriOriginalStr);
    }

    /**
     * 返回带有标签信息图片的路径
     */
    public String getImageUriTags() {
        return mImageUri_Tags;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPic_id() {
        return pic_id;
    }

    public int getProgress() {
        return progress;
    }

    public String getStickIds() {
        return stickIds;
    }

    public List<String> getStickerTags() {
        return mStickerTags;
    }

    public List<JsonPicTag> getTagList() {
        return mTagList;
    }

    public String getTagPoints() {
        return tag_points;
    }

    public String getTmpCompareFilePath() {
        return tmpCompareFilePath;
    }

    public String getWatermarkId() {
        return watermarkId;
    }

    public boolean isCameraOriginalPic() {
        return mIsCameraOriginalPic;
    }

    public boolean isPicChanged() {
        return mIsPicChanged;
    }

    public boolean isUpload() {
        return mIsupload;
    }

    public void setBeautyLevel(int beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public void setBrushId(String brushId) {
        this.brushId = brushId;
    }

    public void setCameraOriginalPic(boolean isCameraOriginalPic) {
        mIsCameraOriginalPic = isCameraOriginalPic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDraftImageStr(String draftImageStr) {
        mDraftImageStr = draftImageStr;
    }

    public void setFaceLevel(int faceLevel) {
        mFaceLevel = faceLevel;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Changes only the working path; the original and tagged paths keep their earlier values.
     */
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setImageUriOriginal(String imageUriOriginal) {
        this.mImageUriOriginalStr = imageUriOriginal;
    }

    /**
     * 设置带有标签信息图片的路径
     */
    public void setImageUriTags(String imageUriTags) {
        this.mImageUri_Tags = imageUriTags;
    }

    public void setIsPicChanged(boolean isPicChanged) {
        mIsPicChanged = isPicChanged;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStickIds(String stickIds) {
        this.stickIds = stickIds;
    }

    public void setStickerTags(List<String> stickerTags) {
        mStickerTags = stickerTags;
    }

    public void setTagList(List<JsonPicTag> tagList) {
        mTagList = tagList;
    }

    public void setTagPoints(String tag_points) {
        this.tag_points = tag_points;
    }

    public void setTmpCompareFilePath(String tmpCompareFilePath) {
        this.tmpCompareFilePath = tmpCompareFilePath;
    }

    public void setUpload(boolean isUpload) {
        mIsupload = isUpload;
    }

    public void setWatermarkId(String watermarkId) {
        this.watermarkId = watermarkId;
    }

}
