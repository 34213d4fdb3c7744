/*
 * Describes a topic page: the topic, its recommended users, the host, header text and counters.
 * Counters and flags are strings with defaults, so unset values read as "0" or empty rather than
 * null.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.JsonTopicUser;
import com.sina.weibocamera.model.json.JsonUser;

import java.util.ArrayList;

public class DTopicShow extends BResponse {

    public JsonTopic topic;
    public RcmdUsers rcmd_user;
    public JsonUser host_info;
    public String ext_desc = "";//主页背景图下面的文案
    public String is_following = "";
    public String status_count = "0";
    public String involved_count = "0";
    public String follower_count = "0";
    public String chosen_count = "0";
    public String hot_count = "0";
    public String timeline_count = "0";// 0:不显示时间线，1:显示时间线
    public String default_feed = "0";// 默认信息流，0:精选，1:热门, 2:实时
    public String cover_image_url = "";
    public String is_sticker_topic = "0";//是否是贴纸话题

    /**
     * Starts with an empty list, so users is non-null unless it is replaced.
     */
    public static class RcmdUsers extends BResponse {
        public ArrayList<JsonTopicUser> users = new ArrayList<JsonTopicUser>();
    }
}
