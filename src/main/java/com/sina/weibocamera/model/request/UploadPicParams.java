/*
 * Turns a JsonPublishPhoto into upload request parameters, one key per photo property.
 */
package com.sina.weibocamera.model.request;

import com.garlavik.library.network.request.params.RequestParams;
import com.sina.weibocamera.model.json.JsonPublishPhoto;

public class UploadPicParams extends RequestParams {
    public UploadPicParams(JsonPublishPhoto photo) {
        // A null photo yields empty parameters rather than an exception.
        if (photo != null) {
            put("pic_id", photo.getPic_id());
            put("stick_id", photo.getStickIds());
            put("filter_id", photo.getFilterId());
            put("latitude", photo.getLatitude());
            put("longitude", photo.getLongitude());
            put("frame_id", photo.getFrameId());
            put("watermark_id", photo.getWatermarkId());
            put("brush_id", photo.getBrushId());
            // is_encoded is the one fixed value, "0", whatever the photo holds.
            put("is_encoded", "0");
            put("content", photo.getContent());
            put("tag_list", photo.getTagPoints());
        }
    }
}
