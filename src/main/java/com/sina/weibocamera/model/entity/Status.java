/*
 * Serializable post record parsed from JSON, holding author, location, share data, counters,
 * pictures, videos and extra user info. The like state is kept as the string "1" or "0" and
 * wrapped by setLike and isLike. toString lists most fields for logging.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Status implements Serializable {
    private static final long serialVersionUID = 0L;
    /**
     * These type codes are strings, not ints.
     */
    public static final String TYPE_NORMAL = "0";// 普通
    public static final String TYPE_PRAISED = "1";// 评论点赞
    public static final String TYPE_RECOMMEND = "2";// 系统推荐

    public String biz_feature;
    @SerializedName("created_at")
    public String created;
    public String latitude;
    public String loc_desc;
    public String longitude;
    public String mid;
    public String source;
    public String title;
    public User user;
    /**
     * 是否已经赞过,"0" : 未对赞过,"1" : 赞过
     */
    public String is_like;
    public String mlevel;
    public ArrayList<Pic> pics;
    public String share_desc;
    public String share_url;
    /**
     * Counts are strings, so callers must parse them before doing arithmetic.
     */
    public String like_count;
    public String comment_count;
    public ArrayList<String> tags;
    public List<Video> videos;
    public List<UserTypeExtInfo> type_extinfo;
    public String feed_type;

    /**
     * Stores true as "1" and false as "0", the same encoding isLike reads.
     */
    public void setLike(boolean like) {
        this.is_like = like ? "1" : "0";
    }

    /**
     * Only the exact string "1" counts as liked; null, "0" or any other value reads as not liked.
     */
    public boolean isLike() {
        return "1".equals(this.is_like) ? true : false;
    }

    @Override
    public String toString() {
        return "Status{" +
                "mid='" + mid + '\'' +
                ", created='" + created + '\'' +
                ", source='" + source + '\'' +
                ", title='" + title + '\'' +
                ", user=" + user +
                ", is_like='" + is_like + '\'' +
                ", like_count='" + like_count + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", pics=" + pics +
                ", mlevel='" + mlevel + '\'' +
                ", share_desc='" + share_desc + '\'' +
                ", share_url='" + share_url + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", loc_desc='" + loc_desc + '\'' +
                ", biz_feature='" + biz_feature + '\'' +
                ", videos=" + videos +
                ", type_extinfo=" + type_extinfo +
                ", feed_type='" + feed_type + '\'' +
                '}';
    }
}
