/*
 * Unread counters for likes, fans, interactions and pushes, with helpers to total, test and reset
 * them.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 通知消息的数据格式
 */
public class NoticeNumber {
    @SerializedName("new_like_num")
    public int likeNum = 0;
    @SerializedName("new_fans_num")
    public int fansNum = 0;
    @SerializedName("new_interaction_num")
    public int interactNum = 0;
    @SerializedName("new_push_num")
    public int pushNum = 0;

    /**
     * 不包含推送的内容总数
     */
    public int total() {
        // For example, likes 2, fans 1, interactions 0 and push 5 gives 3.
        return likeNum + fansNum + interactNum;
    }

    /**
     * 只包含推送内容
     */
    public boolean onlyPush() {
        // With the numbers above this is false, because likes and fans are positive; with likes,
        // fans and interactions all 0 and push 5 it is true.
        return likeNum <= 0 && fansNum <= 0 && interactNum <= 0 && pushNum > 0;
    }

    /**
     * 是否有最新的消息
     */
    public boolean hasNew() {
        return likeNum > 0 || fansNum > 0 || interactNum > 0 || pushNum > 0;
    }

    /**
     * 全部清零
     */
    public void clear() {
        likeNum = fansNum = interactNum = pushNum = 0;
    }
}
