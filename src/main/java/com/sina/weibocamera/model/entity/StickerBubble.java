/*
 * Sticker bubble entry with an id, a sticker id, start and end times as strings, a type and its
 * media resources.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickerBubble {
    public String id;
    public String sid;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    public int type;
    public List<AdResource> resource;
}
