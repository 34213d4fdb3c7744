/*
 * Describes one recommended user: nickname, uid, profile URL, a list of picture entries and a
 * hasAttention flag. Only hasAttention has a setter, so the other fields are filled from outside
 * the class.
 */
package com.sina.weibocamera.model.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐模块
 */
@SuppressWarnings("serial")
public class JsonFeedRecommend implements Serializable {
    
    private String nickname;
    private String uid;
    private String profile_url;
    private ArrayList<JsonFeedInfo> pic_list;
    private boolean hasAttention;

    public String getNickname() {
        return nickname;
    }

    public ArrayList<JsonFeedInfo> getPic_list() {
        return pic_list;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getUid() {
        return uid;
    }

    public boolean isHasAttention() {
        return hasAttention;
    }

    public void setHasAttention(boolean hasAttention) {
        this.hasAttention = hasAttention;
    }

    /**
     * Non-static inner class, so each JsonFeedInfo holds a reference to an enclosing
     * JsonFeedRecommend; it pairs a mid with an image URL.
     */
    public class JsonFeedInfo implements Serializable {
        public String mid;
        public String img_url;
    }
}
