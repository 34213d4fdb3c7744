/*
 * Unread counters parsed from JSON; each stays 0 when its key is absent.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;

public class NoticeNumbers {
    @SerializedName("new_msg_num")
    public int newMessageNum = 0;
    @SerializedName("interaction_num")
    public int newInteractionNum = 0;
    @SerializedName("new_fans_num")
    public int newFansNum = 0;

    /**
     * Compares only the interaction and fans counts; newMessageNum is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NoticeNumbers) {
            NoticeNumbers other = (NoticeNumbers) o;
            return newInteractionNum == other.newInteractionNum && newFansNum == other.newFansNum;
        }
        return super.equals(o);
    }

    /**
     * Adds only the fans and interaction counts, so 2 and 3 give 5.
     */
    public int sum() {
        return newFansNum + newInteractionNum;
    }
}
