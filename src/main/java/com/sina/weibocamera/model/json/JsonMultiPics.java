/*
 * Collects one multi-picture post: its text, title, POI id, coordinates and list of photos. The
 * constructor fills the location from the first photo's own coordinates when the caller has none.
 * Before sending, isPicListValid checks that every photo already has a pic_id. getPicListString
 * then turns the photos into one JSON array string, and as a side effect it stores each photo's
 * parsed tag list back on that photo.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMultiPics implements Serializable {
    private String mTitle;
    private double mLongitude;
    private double mLatitude;
    private String mContent;
    private ArrayList<JsonPublishPhoto> mPicList;
    /**
     * The constructor sets this to 0. Apart from that, only the getter and setter touch it.
     */
    private int mIsEncoded;
    private String mPoiid;
    private String mPicVid;

    public JsonMultiPics() {
    }

    public JsonMultiPics(ArrayList<JsonPublishPhoto> picList,
                         double longitude,
                         double latitude,
                         String title,
                         String poiid,
                         String content) {
        // The caller's list is stored by reference, so later changes to that list show up here.
        mPicList = picList;
        mContent = content;
        setIsEncoded(0);
        // 当前位置获取不到时，使用第一张图片的原始位置信息
        if (latitude == 0 || longitude == 0) {
            // 选取第一张图
            JsonPublishPhoto tmpPhoto = picList.get(0);
            // This branch runs when either coordinate is exactly 0, and it requires picList to
            // have at least one element. Each coordinate is taken from the first photo only if its
            // string is non-empty. For example, with latitude 0, longitude 121.4 and a first photo
            // with an empty latitude, the latitude stays 0 and the passed longitude is also
            // dropped.
            if (tmpPhoto != null) {
                boolean bLatitude = !TextUtils.isEmpty(tmpPhoto.getLatitude());
                boolean bLongitude = !TextUtils.isEmpty(tmpPhoto.getLongitude());
                if (bLatitude) {
                    // Double.parseDouble throws NumberFormatException for non-numeric text, and
                    // nothing here catches it.
                    mLatitude = Double.parseDouble(tmpPhoto.getLatitude());
                }
                if (bLongitude) {
                    mLongitude = Double.parseDouble(tmpPhoto.getLongitude());
                }
            }
        } else {
            mLongitude = longitude;
            mLatitude = latitude;
        }
        setLatitude(mLatitude);
        setLongitude(mLongitude);
        setPoiid(poiid);
        setTitle(title);
    }

    public String getPicListString() {
        String picListStr = "";
        if (mPicList != null) {
            JSONArray photoArray = new JSONArray();
            for (int i = 0; i < mPicList.size(); i++) {
                JsonPublishPhoto photo = mPicList.get(i);
                JSONObject object = new JSONObject();
                // Returns an empty string when mPicList is null and "[]" when it is empty.
                // Otherwise each photo becomes one object holding its ids.
                LogUtils.d("hcq", "picList " + i + ":" + photo.getPic_id());
                try {
                    object.put("pic_id", photo.getPic_id());
                    object.put("stick_id", photo.getStickIds());
                    object.put("filter_id", photo.getFilterId());
                    object.put("frame_id", photo.getFrameId());
                    object.put("watermark_id", photo.getWatermarkId());
                    object.put("brush_id", photo.getBrushId());
                    List<JsonPicTag> tagList = new ArrayList<JsonPicTag>();
                    if (photo.getTagPoints() != null) {
                        // The tag points are a JSON array string. Each element becomes a
                        // JsonPicTag, and the raw array is also sent as tag_list.
                        JSONArray tagArray = new JSONArray(photo.getTagPoints());
                        for (int j = 0; j < tagArray.length(); j++) {
                            JsonPicTag tag = new JsonPicTag();
                            tag.initFromJsonObject(tagArray.optJSONObject(j));
                            tagList.add(tag);

                        }
                        object.put("tag_list", tagArray);

                    }
                    // Also runs when there are no tag points, which leaves the photo with an empty
                    // tag list.
                    photo.setTagList(tagList);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                // Runs after either catch as well, so a photo whose fields failed partway is still
                // sent with only the keys put before the exception.
                photoArray.put(object);
            }
            LogUtils.d("hcq", "picListStr:" + photoArray.toString());
            picListStr = photoArray.toString();
        }
        return picListStr;
    }

    /**
     * 判断图片是否全部上传成功
     *
     *
     * @return bAllSuccess true 全部成功
     * false 全部失败或部分成功
     */
    public boolean isPicListValid() {
        boolean bAllSuccess = false;
        if (mPicList != null) {
            int i;
            // Stops at the first photo with an empty pic_id. i reaches the list size only if no
            // photo's pic_id is empty. For example, with three photos and the second one empty, i
            // stops at 1 and the result is false. An empty list gives i = 0 = size, so the result
            // is true.
            for (i = 0; i < mPicList.size(); i++) {
                if (TextUtils.isEmpty(mPicList.get(i).getPic_id())) {
                    break;
                }
            }
            if (i >= mPicList.size()) {
                bAllSuccess = true;
            }
        }
        return bAllSuccess;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public ArrayList<JsonPublishPhoto> getPicList() {
        return mPicList;
    }

    public void setPicList(ArrayList<JsonPublishPhoto> picList) {
        mPicList = picList;
    }

    public int getIsEncoded() {
        return mIsEncoded;
    }

    public void setIsEncoded(int isEncoded) {
        mIsEncoded = isEncoded;
    }

    public String getPoiid() {
        return mPoiid;
    }

    public void setPoiid(String poiid) {
        mPoiid = poiid;
    }

    public String getPicVid() {
        return mPicVid;
    }

    public void setPicVid(String picVid) {
        mPicVid = picVid;
    }


}
