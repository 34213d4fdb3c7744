/*
 * Notification entry parsed from JSON. type holds one of the TYPE_ codes, and body holds nested
 * objects for comments, mentions, feedback and operator pushes. isRead is 0 while unread, and
 * setRead marks the entry read locally.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class Notice {
    public static final int TYPE_COMMENT = 1;// 评论
    public static final int TYPE_COMMENT_REPLY = 2;// 评论回复
    public static final int TYPE_AT = 3;// @
    public static final int TYPE_AT_COMMENT = 4;// @的回复
    public static final int TYPE_FEEDBACK = 5;// 反馈回应
    public static final int TYPE_PUSH = 6;// 运营push

    @SerializedName("id")
    public int id;
    @SerializedName("type")
    public int type;
    @SerializedName("user")
    public User user;
    @SerializedName("source")
    public String source;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("is_read")
    public int isRead;
    @SerializedName("body")
    public Body body;

    /**
     * Only 0 counts as unread; any other value is treated as read.
     */
    public boolean isUnread() {
        return isRead == 0;
    }

    /**
     * Changes only this object in memory; nothing else is updated.
     */
    public void setRead() {
        this.isRead = 1;
    }

    /**
     * 通知数据对象
     */
    public static class Body {
        @SerializedName("comment")
        public Comment comment;
        @SerializedName("at")
        public Comment at;
        @SerializedName("feedback")
        public Feedback feedback;
        @SerializedName("push")
        public Push push;
    }

    /**
     * 评论
     */
    public static class Comment {
        /**
         * This nested Comment is distinct from the entity Comment class. replyId is read from
         * reply_comment_id.
         */
        @SerializedName("cid")
        public String cid;
        @SerializedName("reply_comment_id")
        public String replyId;
        @SerializedName("mid")
        public String mid;
        @SerializedName("content")
        public String content;
        @SerializedName("image")
        public String image;
    }

    public static class Feedback {
        @SerializedName("content")
        public String content;
    }

    /**
     * 运营PUSH
     */
    public static class Push {
        /**
         * Push type codes, separate from the notice TYPE_ codes above.
         */
        public static final int TYPE_H5 = 2;
        public static final int TYPE_VIDEO = 3;
        public static final int TYPE_USER = 4;
        public static final int TYPE_TOPIC = 5;

        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public int type;
        @SerializedName("image")
        public String image;
        @SerializedName("content")
        public String content;
        /**
         * The JSON key is "schema", while the field is named scheme.
         */
        @SerializedName("schema")
        public String scheme;
        @SerializedName("create_time")
        public String create_time;
    }
}
