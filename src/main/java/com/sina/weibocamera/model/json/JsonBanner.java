/*
 * Holds one banner's display data (picture URL, schema, title, subtitle and button text), which
 * Gson maps from JSON through the @SerializedName keys. The int pic has no annotation, so Gson
 * reads it under its own field name.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonBanner implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized banners readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 0L;

    @SerializedName("pic_url")
    private String picUrl;

    @SerializedName("schema")
    private String schema;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("button_title")
    private String button_title;

    private int pic;

    public String getButton_title() {

        return button_title;
    }

    public int getPic() {

        return pic;
    }

    public String getPicUrl() {

        return picUrl;
    }

    public String getSchema() {

        return schema;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public String getTitle() {

        return title;
    }

    public void setButton_title(String buttonTitle) {

        button_title = buttonTitle;
    }

    public void setPic(int pic) {

        this.pic = pic;
    }

    public void setPicUrl(String picUrl) {

        this.picUrl = picUrl;
    }

    public void setSchema(String schema) {

        this.schema = schema;
    }

    public void setSubtitle(String subtitle) {

        this.subtitle = subtitle;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
