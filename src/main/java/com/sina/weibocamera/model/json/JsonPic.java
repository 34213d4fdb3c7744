/*
 * Holds one picture of a status: its id, URLs at several sizes, filter, sticker, location, tags,
 * crop data and height-to-width ratio, kept in the json_pic table through ORMLite.
 * initFromJsonObject fills most fields from a server JSON object and then calls initRatio, so
 * ratio reflects original_img_geometry. The two ratio getters read that geometry again on each
 * call. ratio is persisted, while the geometry and filter_name are not, so a row read back from
 * the table keeps only the stored ratio.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.common.util.NumberUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "json_pic")
public class JsonPic extends JsonDataObject implements Serializable,
        Comparable<JsonPic> {

    /**
     * Stored as a foreign key to the owning status; with foreignAutoRefresh ORMLite loads that
     * status whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public JsonStatus status;
    /**
     * ORMLite fills this from the tag rows that point back to this picture; it starts as an empty
     * list, so getTags returns null only after setTags(null).
     */
    @ForeignCollectionField
    private Collection<JsonPicTag> tags = new ArrayList<JsonPicTag>();
    /**
     * Primary key of the table, taken from the JSON key pid.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String small_pic;
    @DatabaseField
    private String thumbnail_pic;
    @DatabaseField
    private String bmiddle_pic;
    @DatabaseField
    private String original_pic;
    @DatabaseField
    private String filter_id;
    private String filter_name;
    @DatabaseField
    private String sticker_id;
    @DatabaseField
    private String sticker_name;
    /**
     * Not persisted either; only the ratio derived from it survives a round trip through the
     * table.
     */
    private JsonImg original_img_geometry;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    // 图片裁切信息
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonCropImg cropping;
    /**
     * Height divided by width, 1 until initRatio or getRatioHw finds both sides positive; a 640 by
     * 480 image gives 0.75.
     */
    @DatabaseField
    public float ratio = 1;

    @Override
    public int compareTo(JsonPic another) {
        // Every pair compares equal, so a stable sort such as Collections.sort keeps pictures in
        // their existing order.
        return 0;
    }

    public String getBmiddle_pic() {
        return bmiddle_pic;
    }

    public JsonCropImg getCropping() {
        return cropping;
    }

    public String getFilterId() {
        return filter_id;
    }

    public String getFilter_name() {
        return filter_name;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public JsonImg getOriginalImgGeometry() {
        return original_img_geometry;
    }

    public String getOriginal_pic() {
        return original_pic;
    }

    public float getRatioHw() {
        // Recomputes on every call and writes the result into ratio, so a later getRatioWh
        // fallback sees it; when a side is zero or less, the stored ratio is returned unchanged.
        float width = NumberUtil2.parseFloat(this.original_img_geometry.width);
        float height = NumberUtil2.parseFloat(this.original_img_geometry.height);
        if (width > 0 && height > 0) {
            ratio = height / width;
        }
        return ratio;
    }

    /**
     * Gives width over height without changing the stored ratio field, which stays height over
     * width. If a side is not positive, the inverse of the last stored ratio is returned.
     */
    public float getRatioWh() {
        // For example, width 640 and height 480 give 1.333, and ratio stays 0.75.
        float width = NumberUtil2.parseFloat(this.original_img_geometry.width);
        float height = NumberUtil2.parseFloat(this.original_img_geometry.height);
        if (width > 0 && height > 0) {
            return width / height;
        }
        return 1 / ratio;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getStickerId() {
        return sticker_id;
    }

    public String getStickerName() {
        return sticker_name;
    }

    public Collection<JsonPicTag> getTags() {
        return tags;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jp) throws ApiException {

        // optString gives an empty string for a missing key, so these fields are never null after
        // parsing; filter_id, sticker_id and sticker_name are not read here and are set only
        // through their setters.
        this.id = jp.optString("pid");
        this.small_pic = jp.optString("small_pic");
        this.thumbnail_pic = jp.optString("thumbnail_pic");
        this.bmiddle_pic = jp.optString("bmiddle_pic");
        this.original_pic = jp.optString("original_pic");
        this.filter_name = jp.optString("filter_name");
        JSONObject img = jp.optJSONObject("original_img_geometry");
        // When the key is absent the earlier geometry is kept, and initRatio below works from it.
        if (img != null) {
            this.original_img_geometry = new JsonImg(img);
        }
        this.latitude = jp.optString("latitude");
        this.longitude = jp.optString("longitude");
        // An absent or empty tags array leaves the current collection untouched; otherwise a new
        // list replaces it, and entries that are not objects are skipped.
        JSONArray ptaArray = jp.optJSONArray("tags");
        if (ptaArray != null && ptaArray.length() > 0) {
            this.tags = new ArrayList<JsonPicTag>();
            for (int i = 0; i < ptaArray.length(); i++) {
                JSONObject o = ptaArray.optJSONObject(i);
                if (o != null) {
                    JsonPicTag pt = new JsonPicTag(o);
                    this.tags.add(pt);
                }
            }
        }
        // Must run after original_img_geometry is set above, so that the ratio matches this
        // response.
        initRatio();

        // 裁切信息
        JSONObject crop = jp.optJSONObject("cropping");
        // An empty cropping object is ignored; the crop record gets this picture's id so both
        // share the same key.
        if (crop != null && crop.length() > 0) {
            this.cropping = new JsonCropImg(crop);
            this.cropping.id = this.id;
        }
        return this;
    }

    /**
     * Unlike getRatioHw, this parses with Float.parseFloat and swallows any failure, such as a
     * non-numeric size, leaving ratio as it was; with no geometry nothing changes.
     */
    public void initRatio() {
        if (original_img_geometry != null) {
            try {
                float width = Float.parseFloat(this.original_img_geometry.width);
                float height = Float.parseFloat(this.original_img_geometry.height);
                if (width > 0 && height > 0) {
                    ratio = height / width;
                }
            } catch (Exception e) {
            }
        }
    }

    public void setBmiddle_pic(String bmiddlePic) {
        bmiddle_pic = bmiddlePic;
    }

    public void setCropping(JsonCropImg cropping) {
        this.cropping = cropping;
    }

    public void setFilterId(String filter) {
        this.filter_id = filter;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOriginalImgGeometry(JsonImg originalImgGeometry) {
        original_img_geometry = originalImgGeometry;
    }

    public void setOriginal_pic(String originalPic) {
        original_pic = originalPic;
    }

    public void setSmall_pic(String smallPic) {
        small_pic = smallPic;
    }

    public void setStickerId(String stickerId) {
        this.sticker_id = stickerId;
    }

    public void setStickerName(String stickerName) {
        this.sticker_name = stickerName;
    }

    public void setTags(Collection<JsonPicTag> tags) {
        this.tags = tags;
    }

    public void setThumbnail_pic(String thumbnailPic) {
        thumbnail_pic = thumbnailPic;
    }
}
