/*
 * Post wrapper holding the status plus its like users, comments and hot comments. Two feeds are
 * equal when both have a status with the same non-null mid. hashCode uses that mid, or 0 without
 * one, so feeds can be matched in sets and lists.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feed implements Serializable {
    private static final long serialVersionUID = 0L;
    public Status status;
    @SerializedName("like_users")
    public List<User> likeUsers;
    public List<Comment> comments;
    public String source;
    public String tempComments;
    public boolean isDetailMode = false;
    public String mHotCommentCursor;
    private List<Comment> mHotComment;

    public Feed() {
        comments = new ArrayList<>();
        mHotComment = new ArrayList<>();
    }

    public List<Comment> getHotComment() {
        return mHotComment;
    }

    /**
     * A null argument is ignored, so the hot-comment list created in the constructor is never
     * replaced by null.
     */
    public void setHotComment(List<Comment> comments) {
        if (comments != null) {
            this.mHotComment = comments;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Feed 
                && status != null 
                && status.mid != null
                && ((Feed) o).status != null
                && status.mid.equals(((Feed) o).status.mid);
    }

    @Override
    public int hashCode() {
        return status != null && status.mid != null ? status.mid.hashCode() : 0;
    }
}
