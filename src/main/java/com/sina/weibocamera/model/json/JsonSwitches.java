package com.sina.weibocamera.model.json;

/**
 * The user's switches as the server keeps them: "1" on, "0" off.
 */
@SuppressWarnings("serial")
public class JsonSwitches extends BResponse {

    public String has_show_good_photo;
    public String feed_all_comment;
    public String comment;
    public String like;
    public String follow;
    public String message;
}
