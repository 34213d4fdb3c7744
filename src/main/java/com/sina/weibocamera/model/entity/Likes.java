/*
 * Like entry parsed from JSON, with its author, source, image and post id.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class Likes {
    public int id;
    @SerializedName("is_read")
    public int isRead = 1;// read by default
    @SerializedName("create_time")
    public String createTime;
    public User user;
    public String source;
    public String image;
    public String mid;

    public boolean isUnread() {
        return isRead == 0;
    }
}
