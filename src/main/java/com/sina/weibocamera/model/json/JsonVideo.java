/*
 * Describes one video item, filled by Gson through the SerializedName keys or by
 * initFromJsonObject, and stored by ORMLite in json_video keyed by objectId. After parsing, a
 * height-to-width ratio is derived from the image size.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.JsonParseException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频
 *
 */

@DatabaseTable(tableName = "json_video")
public class JsonVideo extends JsonDataObject implements Serializable {
	@SerializedName("display_name")
	@DatabaseField
	public String displayName;

	@SerializedName("url_ori")
	@DatabaseField
	public String urlOri;

	@SerializedName("object_id")
	@DatabaseField(id = true)
	public String objectId;

	@SerializedName("ttl")
	@DatabaseField
	public int ttl;
	
	@SerializedName("video_hd")
	@DatabaseField
	public String videoHd;
	
	@SerializedName("video_ld")
	@DatabaseField
	public String videoLd;
	
	@SerializedName("video_width")
	@DatabaseField
	public float videoWidth;
	
	@SerializedName("video_height")
	@DatabaseField
	public float videoHeight;
	
	@SerializedName("video_duration")
	@DatabaseField
	public int videoDuration;
	
	@SerializedName("image_url")
	@DatabaseField
	public String imageUrl;
	
	@SerializedName("image_height")
	@DatabaseField
	public float imageHeight;
	
	@SerializedName("image_width")
	@DatabaseField
	public float imageWidth;
	
	/**
	 * ORMLite reloads the linked JsonStatus row whenever this row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true) 
    public JsonStatus status;
	
	/**
	 * Starts at 1.0 and keeps its last value when the image size is unknown.
	 */
	@DatabaseField
	public float ratio = 1.0f;

	/**
	 * Equality and hashCode use objectId only.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof JsonVideo))
			return false;
		JsonVideo pic = (JsonVideo) o;
		return objectId.equals(pic.objectId);
	}

	/**
	 * @return h/w
	 */
	public float getRatioHw() {
		// Recomputed only when both sizes are positive: 1280 high by 720 wide gives about 1.78,
		// while a zero width leaves ratio unchanged.
		if (imageWidth > 0 && imageHeight > 0) {
			ratio = imageHeight / imageWidth;
		}
		return ratio;
	}
	
	public String getVideoUrl() {
		// A null or empty HD URL falls back to the LD URL.
		return TextUtils.isEmpty(videoHd) ? videoLd : videoHd;
	}

	@Override
	public int hashCode() {
		return objectId.hashCode();
	}

	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonObj)
			throws JsonParseException {
		// Missing keys give empty strings here and 0 from optInt, so an absent image size keeps
		// the default ratio.
		displayName = jsonObj.optString("display_name");
		urlOri = jsonObj.optString("url_ori");
		objectId = jsonObj.optString("object_id");
		ttl = jsonObj.optInt("ttl");
		videoHd = jsonObj.optString("video_hd");
		videoLd = jsonObj.optString("video_ld");
		// Sizes are read as integers and widened into the float fields.
		videoWidth = jsonObj.optInt("video_width");
		videoHeight = jsonObj.optInt("video_height");
		videoDuration = jsonObj.optInt("video_duration");
		imageUrl = jsonObj.optString("image_url");
		imageHeight = jsonObj.optInt("image_height");
		imageWidth = jsonObj.optInt("image_width");
		
		getRatioHw();

		return this;
	}
}
