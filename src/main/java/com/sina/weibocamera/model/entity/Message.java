/*
 * Gson-mapped notice or push item; its read state is private and reached through isUnread and
 * setRead.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class Message {
    public Comment comment;
    public String content;
    @SerializedName("create_time")
    public String createTime;
    public String image;
    @SerializedName("is_read")
    private String isRead;
    /**
     * Filled from whichever of mid, id or msgid is present.
     */
    @SerializedName(value = "mid", alternate = {"id", "msgid"})
    public long mid;
    public String pid;
    public String schema;
    public Status status;
    public int type;
    public User user;

    /**
     * True only for exactly "1"; null or any other value gives false.
     */
    public boolean isUnread() {
        return "1".equals(isRead);
    }

    public void setRead() {
        isRead = "0";
    }
}
