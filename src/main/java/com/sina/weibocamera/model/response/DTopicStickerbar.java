/*
 * Sticker-bar reply: a count and a list of sticker entries, each with an optional display
 * rectangle.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;

import java.util.ArrayList;

public class DTopicStickerbar extends BResponse {


    /**
     * Stays 0 when the reply omits it.
     */
    public int total = 0;


    public ArrayList<ListBean> list;


    /**
     * Every value, including flags such as can_edit_text and is_activity, is kept as a string for
     * callers to parse.
     */
    public static class ListBean {
        public String ver;
        public String sid;
        public String name;
        public String icon_url;
        public String original_url;
        public String can_edit_text;
        public ShowRect show_rect;
        public String style;
        public String is_activity;
    }

    /**
     * Position and size are strings too; nothing here converts them.
     */
    public static class ShowRect {
        public String x;
        public String y;
        public String width;
        public String height;
    }
}
