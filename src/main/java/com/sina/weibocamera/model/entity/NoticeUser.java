/*
 * Summary of a user-related notice, with a newest user, total and new counts, and a time.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class NoticeUser {
    /**
     * Gson fills user from whichever of user, newest_like or newest_fan appears, so one class
     * serves both like and fan summaries.
     */
    @SerializedName(value = "user", alternate = {"newest_like", "newest_fan"})
    public User user;
    @SerializedName("total")
    public int total;
    @SerializedName("new_num")
    public int newNum;
    @SerializedName("create_time")
    public String createTime;
}
