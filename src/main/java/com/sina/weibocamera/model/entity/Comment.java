/*
 * Serializable comment on a post, parsed from JSON. created maps the created_at key, and canDelete
 * is read from a key of the same name.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = 0L;
    public User user;
    public String cid;
    @SerializedName("created_at")
    public String created;
    public String source;
    public String text;
    public String mid;
    public boolean canDelete;
}
