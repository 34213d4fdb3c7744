/*
 * Holds one picture or video queued for a post, along with the edits applied to it: stickers,
 * filter, beauty and face levels, frame, watermark, brush, tags and location. Each of these has a
 * plain getter and setter. The String and Uri constructors copy one path into three fields: the
 * working uri, the original and the tags uri. Callers can then change each of the three
 * separately. A string built from the identity hash code is fixed at construction and kept for the
 * object's life. Video details live in a PublishVideo, and the video accessors fall back to empty
 * strings when none is set.
 */
package com.sina.weibocamera.camerakit.model.json.picture;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.model.entity.PublishVideo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 发微博的图片数据结构
 *
 */
@Deprecated
public class JsonPublishPhoto implements Serializable {

    private static final long serialVersionUID = 0L;
    /**
     * Values for mType. A new object starts at 0, which matches neither constant until setType is
     * called.
     */
    public final static int TYPE_PIC = 1;
    public final static int TYPE_VIDEO = 2;
    public String id;
    private String imageUri;
    //Concat the sticker ids
    private String stickIds;
    //Filter id.
    private String filterId;
    //description
    private String content;
    private String pic_id;
    private String latitude;
    private String longitude;
    private int mBeautyLevel;
    private String frameId;
    private String watermarkId;
    private String brushId;
    private String mImageUri_Tags;
    private String mImageUriOriginalStr;
    /**
     * Decimal text of hashCode(), taken in the constructor. The field is serialized, so a restored
     * copy keeps the first object's value rather than its own hash code.
     */
    private String mHashCodeToHold;
    private String mDraftImageStr;
    private boolean mIsCameraOriginalPic = false;
    private boolean mIsPicChanged = false;
    private int mFaceLevel;
    private List<String> mStickerTags;
    private String tag_points;
    private String vid;//视频的Id
    private int mType;//图片类型,图片还是视频
    private PublishVideo mPublishVideo;//视频的相关处理的信息
    private String tmpCompareFilePath;

    /**
     * Leaves every uri field null; only the hold string is set.
     */
    public JsonPublishPhoto() {
        mHashCodeToHold = hashCode() + "";
    }

    /**
     * All three uri fields start equal to the given string. A later setImageUri changes only the
     * working uri, while the original and the tags uri keep this value.
     */
    public JsonPublishPhoto(String str) {
        imageUri = str;
        mImageUriOriginalStr = str;
        mImageUri_Tags = str;
        mHashCodeToHold = hashCode() + "";
    }

    public JsonPublishPhoto(Uri uri) {
        String str;
        try {
            str = URLDecoder.decode(uri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported, but the checked exception must still be caught. If it
            // ever fired, all three uri fields would become the empty string.
            str = "";
        }

        imageUri = str;
        mImageUriOriginalStr = str;
        mImageUri_Tags = str;
        mHashCodeToHold = hashCode() + "";
    }

    public int getFaceLevel() {
        return mFaceLevel;
    }

    public void setFaceLevel(int faceLevel) {
        mFaceLevel = faceLevel;
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public void setBeautyLevel(int beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHashCodeToHold() {
        return mHashCodeToHold;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getStickIds() {
        return stickIds;
    }

    public void setStickIds(String stickIds) {
        this.stickIds = stickIds;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getWatermarkId() {
        return watermarkId;
    }

    public void setWatermarkId(String watermarkId) {
        this.watermarkId = watermarkId;
    }

    public String getBrushId() {
        return brushId;
    }

    public void setBrushId(String brushId) {
        this.brushId = brushId;
    }

    public String getImageUriTags() {
        return mImageUri_Tags;
    }

    public void setImageUriTags(String uri) {
        mImageUri_Tags = uri;
    }

    public String getImageUriOriginal() {
        return mImageUriOriginalStr;
    }

    public void setImageUriOriginal(String uri) {
        mImageUriOriginalStr = uri;
    }

    /**
     * Returns null for a null or empty original string instead of parsing it, so callers must
     * check the result before using the Uri.
     */
    public Uri getImageUriOriginalUri() {
        return TextUtils.isEmpty(mImageUriOriginalStr) ? null : Uri.parse(mImageUriOriginalStr);
    }

    public String getTagPoints() {
        return tag_points;
    }

    public void setTagPoints(String tagPoints) {
        tag_points = tagPoints;
    }

    public List<String> getStickerTags() {
        return mStickerTags;
    }

    public void setStickerTags(List<String> stickerTags) {
        mStickerTags = stickerTags;
    }

    public String getTmpCompareFilePath() {
        return tmpCompareFilePath;
    }

    public void setTmpCompareFilePath(String tmpCompareFilePath) {
        this.tmpCompareFilePath = tmpCompareFilePath;
    }

    public String getDraftImageStr() {
        return mDraftImageStr;
    }

    public void setDraftImageStr(String draftImageStr) {
        mDraftImageStr = draftImageStr;
    }

    public boolean isCameraOriginalPic() {
        return mIsCameraOriginalPic;
    }

    public void setCameraOriginalPic(boolean isCameraOriginalPic) {
        mIsCameraOriginalPic = isCameraOriginalPic;
    }

    public boolean isPicChanged() {
        return mIsPicChanged;
    }

    public void setIsPicChanged(boolean isPicChanged) {
        mIsPicChanged = isPicChanged;
    }

    public PublishVideo getPublishVideo() {
        return mPublishVideo;
    }

    public void setPublishVideo(PublishVideo publishVideo) {
        mPublishVideo = publishVideo;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * These three read through to the PublishVideo and return "" when none is set. A picture entry
     * therefore yields empty strings instead of throwing.
     */
    public String getVideoCover() {
        return mPublishVideo == null ? "" : mPublishVideo.getCoverPath();
    }

    public String getVideoPath() {
        return mPublishVideo == null ? "" : mPublishVideo.getVideoPath();
    }

    public String getVideoMusic() {
        return mPublishVideo == null ? "" : mPublishVideo.getMusicId();
    }

}
