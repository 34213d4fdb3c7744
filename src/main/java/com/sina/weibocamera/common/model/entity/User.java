/*
 * Serializable user profile mapped from JSON. The follow flags are stored as "0"/"1" strings and
 * wrapped by boolean helpers. Equality is loose: one matching non-null id, name or screenName is
 * enough to make two users equal.
 */
package com.sina.weibocamera.common.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */

public class User implements Serializable{
    static final String WEIBO_URL_HEADER = "http://weibo.com/u/";

    public String id;                           // id

    public String following;                    // 是否已关注, 0OR1

    @SerializedName("follow_me")
    public String followMe;                     // 是否粉我, 0OR1

    public String blocking;                     // 是否在黑名单中

    @SerializedName("screen_name")
    public String screenName;                   // 用户呢称

    public String name;                         // 用户名

    public String location;                     // 地址

    public String description;                  // 个人描述

    @SerializedName("profile_image_url")
    public String profileImageUrl;              // 用户大头像地址

    @SerializedName("profile_s_image_url")
    public String profileSImageUrl;             // 用户小头像地址

    public String verified;                     // 加V标示, 是否微博认证用户

    @SerializedName("verified_type")
    public String verifiedType;                 // 认证类型

    @SerializedName("follower_count")
    public String followerCount;                // 用户粉丝数

    @SerializedName("friend_count")
    public String friendCount;                  // 关注数量

    @SerializedName("created_at")
    public String created;                      // 创建时间


    public boolean isFollowing() {
        // True only for exactly "1"; null, "0" or any other text reads as false.
        return "1".equals(following);
    }

    public boolean isFollowingMe() {
        return "1".equals(followMe);
    }

    public void setFollowing(boolean value) {
        // Writes the same "1"/"0" form that isFollowing reads, so the string field keeps its
        // serialized format.
        following = value ? "1" : "0";
    }

    public void setFollowingMe(boolean value) {
        followMe = value ? "1" : "0";
    }

    public String getWeiboUrl() {
        // A null or empty id gives null rather than a bare prefix; an id of "123" gives
        // WEIBO_URL_HEADER followed by "123".
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return WEIBO_URL_HEADER + id;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        User user = (User) o;
        // Any single field match is enough, so users with the same name but different ids are
        // equal. A null field never matches, not even another null.
        return (id != null && id.equals(user.id))
                || (name != null && name.equals(user.name))
                || (screenName != null && screenName.equals(user.screenName));
    }

    @Override
    public int hashCode() {
        // Constant because equals can match on any one of id, name or screenName,
        // so no single field may feed the hash.
        return 0;
    }
}
