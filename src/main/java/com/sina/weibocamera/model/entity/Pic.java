/*
 * Image entry of a post, with URLs at several sizes plus filter, sticker and tag data. The
 * original dimensions are stored as strings and parsed to give aspect ratios.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.util.NumberUtil2;

import java.io.Serializable;
import java.util.List;

public class Pic implements Serializable {
    private static final long serialVersionUID = 0L;
    public class Geometry implements Serializable{
        public String width;
        public String height;
    }

    @SerializedName("original_img_geometry")
    public Geometry originalImgGeometry;
    @SerializedName("small_pic")
    public String smallPic;
    @SerializedName("bmiddle_pic")
    public String bmiddlePic;
    @SerializedName("original_pic")
    public String originalPic;
    @SerializedName("filter_id")
    public String filterId;
    @SerializedName("sticker_id")
    public String stickerId;
    @SerializedName("thumbnail_pic")
    public String thumbnailPic;
    public List<Object> tags;

    /**
     * Height over width: width 1080 and height 1920 give about 1.78. Returns 1 if either side is
     * not positive.
     */
    public float getRatioHw() {
        float width = NumberUtil2.parseFloat(originalImgGeometry.width);
        float height = NumberUtil2.parseFloat(originalImgGeometry.height);
        float ratio = 1f;
        if (width > 0 && height > 0) {
            ratio = height / width;
        }
        return ratio;
    }

    /**
     * Width over height: 1080 by 1920 gives 0.5625. Returns 1 if either side is not positive.
     */
    public float getRatioWh() {
        float width = NumberUtil2.parseFloat(originalImgGeometry.width);
        float height = NumberUtil2.parseFloat(originalImgGeometry.height);
        float ratio = 1f;
        if (width > 0 && height > 0) {
            ratio = width / height;
        }
        return ratio;
    }
}
