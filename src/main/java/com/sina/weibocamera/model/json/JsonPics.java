/*
 * Plain serializable holder for one picture entry: an id, location strings, URLs at four sizes and
 * a tag list. They are exposed both as public fields and through matching getters and setters,
 * with no parsing or checks.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import com.sina.weibocamera.model.json.JsonTopicFeed.JsonTags;

import java.util.ArrayList;

/**
 * <p>
 * 图片model
 * </p>
 */
public class JsonPics implements Serializable {

    public String pid;
    public String longitude;
    public String bmiddle_pic;
    public String small_pic;
    public String latitude;
    public String thumbnail_pic;
    public String original_pic;
    /**
     * Uses the tag type nested in JsonTopicFeed rather than JsonPicTag, so this list cannot be
     * passed directly to JsonPic.setTags.
     */
    public ArrayList<JsonTags> tags;

    /**
     * Every field starts null, and callers fill them afterwards through the fields or setters.
     */
    public JsonPics() {

    }

    public String getBmiddle_pic() {
        return bmiddle_pic;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOriginal_pic() {
        return original_pic;
    }

    public String getPid() {
        return pid;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public ArrayList<JsonTags> getTags() {
        return tags;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public void setBmiddle_pic(String bmiddlePic) {
        bmiddle_pic = bmiddlePic;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOriginal_pic(String originalPic) {
        original_pic = originalPic;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSmall_pic(String smallPic) {
        small_pic = smallPic;
    }

    public void setTags(ArrayList<JsonTags> tags) {
        this.tags = tags;
    }

    public void setThumbnail_pic(String thumbnailPic) {
        thumbnail_pic = thumbnailPic;
    }
}
