/*
 * Video entry of a post that can travel both in a Parcel and through Java serialization.
 * getVideoUrl prefers the HD address over the LD one. equals and hashCode both use that URL, so
 * two entries for the same stream compare equal. The URL expires ttl seconds after the time stamp
 * set through setTimeStamp, and isInvalid checks this against the current clock.
 */
package com.sina.weibocamera.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Video implements Parcelable, Serializable {
    private static final long serialVersionUID = 0L;
    @SerializedName("ttl")
    public int ttl;// 网址失效的时间（秒）
    @SerializedName("video_hd")
    public String videoHd;// 高清地址
    @SerializedName("video_ld")
    public String videoLd;
    @SerializedName("video_width")
    public float videoWidth;// 视频宽度
    @SerializedName("video_height")
    public float videoHeight;// 视频高度
    public int video_duration;// 视频时长
    @SerializedName("image_url")
    public String imageUrl;// 视频首帧图
    @SerializedName("image_height")
    public float imageHeight;// 图片高度
    @SerializedName("image_width")
    public float imageWidth;// 图片宽度
    @SerializedName("object_id")
    public String objectId;
    public String webp;
    public List<Topic> topics;
    /**
     * Milliseconds, set by callers through setTimeStamp. While it is 0, any nonzero ttl makes
     * isInvalid return true.
     */
    private long timeStamp;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getVideoUrl() {
        //如果有高清，就用
        return TextUtils.isEmpty(videoHd) ? videoLd : videoHd;
    }

    /**
     * @return true if the video url is invalid
     */
    public boolean isInvalid() {
        // A ttl of 0 never expires. With a time stamp of 1,000,000 and a ttl of 60, expiry is at
        // 1,060,000 ms, after which this returns true.
        return ttl != 0 && timeStamp + ttl * 1000 < System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        // Without a URL, only the same instance is equal, and hashCode falls back to the identity
        // hash.
        return this == o || (o != null && o instanceof Video 
                && getVideoUrl() != null && getVideoUrl().equals(((Video)o).getVideoUrl()));
    }

    @Override
    public int hashCode() {
        String url = getVideoUrl();
        return url != null ? url.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field.
        // topics is not written, so a copy read from a Parcel has topics null.
        dest.writeInt(this.ttl);
        dest.writeString(this.videoHd);
        dest.writeString(this.videoLd);
        dest.writeFloat(this.videoWidth);
        dest.writeFloat(this.videoHeight);
        dest.writeInt(this.video_duration);
        dest.writeString(this.imageUrl);
        dest.writeFloat(this.imageHeight);
        dest.writeFloat(this.imageWidth);
        dest.writeString(this.objectId);
        dest.writeString(this.webp);
        dest.writeLong(this.timeStamp);
    }

    public Video() {
    }

    protected Video(Parcel in) {
        this.ttl = in.readInt();
        this.videoHd = in.readString();
        this.videoLd = in.readString();
        this.videoWidth = in.readFloat();
        this.videoHeight = in.readFloat();
        this.video_duration = in.readInt();
        this.imageUrl = in.readString();
        this.imageHeight = in.readFloat();
        this.imageWidth = in.readFloat();
        this.objectId = in.readString();
        this.webp = in.readString();
        this.timeStamp = in.readLong();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
