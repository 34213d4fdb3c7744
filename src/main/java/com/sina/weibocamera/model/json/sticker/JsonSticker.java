/*
 * Describes one sticker that Gson parses from JSON and ORMLite stores in table json_sticker, keyed
 * by its string sid. Nested value classes for face anchor points, popup info, edit and show
 * rectangles and frame text settings are each written into a single column as a serialized Java
 * object, which is why they implement Serializable. Numeric fields arrive as strings and are
 * parsed on read, with a zero default when empty. getDynamicStickerUrl combines the sticker's id
 * and style with session, push and location state to build a request URL.
 */
package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.controller.LocationController;
import com.sina.weibocamera.utils.ApiConfig;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "json_sticker")
public class JsonSticker implements Serializable, Comparable<JsonSticker.JsonFace> {
    private static final long serialVersionUID = 0L;
    /**
     * Values of the style field. getDynamicStickerUrl adds extra query parameters only for
     * STYLE_WEATHER and STYLE_HUMAN.
     */
    public static final String STYLE_NORMAL = "1";
    public static final String STYLE_WEATHER = "2";
    public static final String STYLE_DATE = "3";
    public static final String STYLE_TEXT = "4";
    public static final String STYLE_HUMAN = "5";
    public static final String STYLE_PIC = "6";
    public static final String STYLE_FACE = "7";
    public static final String STYLE_FRAME = "15";//边框贴纸
    public static final String STYLE_WATERMARK = "28";
    /**
     * Flag values are strings because the fields they describe, such as is_activity and
     * can_edit_text, are String columns.
     */
    public static final String SHOW_ACTIVITY = "1";
    public static final String HIDE_ACTIVITY = "0";
    public static final String EDIT_TEXT_ENABLE = "1";
    public static final String EDIT_TEXT_DISABLE = "0";
    /**
     * Face position codes from 1 to 8, one for each region named in the comments.
     */
    public static final int FACE_NOSE = 1;  // 鼻子
    public static final int FACE_EYES = 2;  // 眼睛
    public static final int FACE_MOUSE = 3;  // 嘴巴
    public static final int FACE_HEAD = 4;  // 头部
    public static final int FACE_WHOLE = 5; // 整脸
    public static final int FACE_CHEEK = 6;   // 两腮
    public static final int FACE_BELOW = 7;    // 脸部以下
    public static final int FACE_EARS = 8;   //耳朵

    /**
     * Mapped from the JSON key simple_frame_info by Gson. It has no DatabaseField annotation, so
     * it is not stored in the sticker table and is null on rows read back from the database.
     */
    @SerializedName("simple_frame_info")
    private SimpleFrameInfo mSimpleFrameInfo; //简单封装的边框型信息

    /**
     * Frame material description whose JSON keys differ from the field names and are mapped by
     * SerializedName. All four values are kept as raw strings and are not parsed here.
     */
    public static class SimpleFrameInfo implements Serializable{
        private static final long serialVersionUID = 0L;

        @SerializedName("cap_inset")
        private String mCapInset;

        @SerializedName("padding")
        private String mPadding;

        @SerializedName("sucai_size")
        private String mSucaiSize;

        @SerializedName("sucai_url")
        private String mSucaiUrl;

        public String getCapInset() {
            return mCapInset;
        }

        public String getPadding() {
            return mPadding;
        }

        public String getSucaiSize() {
            return mSucaiSize;
        }

        public String getSucaiUrl() {
            return mSucaiUrl;
        }

        public void setCapInset(String mCapInset) {
            this.mCapInset = mCapInset;
        }

        public void setPadding(String mPadding) {
            this.mPadding = mPadding;
        }

        public void setSucaiSize(String mSucaiSize) {
            this.mSucaiSize = mSucaiSize;
        }

        public void setSucaiUrl(String mSucaiUrl) {
            this.mSucaiUrl = mSucaiUrl;
        }
    }

    /**
     * One face anchor point with integer coordinates and a position code. A whole list of these is
     * serialized into the facepos column.
     */
    public static class JsonFace implements Serializable {
        private static final long serialVersionUID = 0L;

        @DatabaseField
        public int x;

        @DatabaseField
        public int y;

        @DatabaseField
        public int pos;

        /**
         * Produces debug text such as JsonFace{x=10, y=20, pos=2}.
         */
        @Override
        public String toString() {
            return "JsonFace{" +
                    "x=" + x +
                    ", y=" + y +
                    ", pos=" + pos +
                    '}';
        }
    }

    /**
     * Popup text and link kept with the sticker. It is stored serialized inside the sticker's
     * pop_info column.
     */
    public static class PopInfo implements Serializable {
        private static final long serialVersionUID = 0L;

        @DatabaseField
        private String desc;

        @DatabaseField
        private String title;

        @DatabaseField
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Rectangle for editable text, with its sizes and position kept as strings. The float getters
     * parse them and return 0 when a value is empty or null. A non-numeric value throws
     * NumberFormatException.
     */
    public static class EditRect implements Serializable {
        private static final long serialVersionUID = 0L;

        @DatabaseField
        private String height;

        @DatabaseField
        private String width;

        @DatabaseField
        private String wordcolor;

        @DatabaseField
        private String x;

        @DatabaseField
        private String y;

        public float getHeight() {
            return !TextUtils.isEmpty(height) ? Float.parseFloat(height) : 0.0f;
        }

        public float getWidth() {
            return !TextUtils.isEmpty(width) ? Float.parseFloat(width) : 0.0f;
        }

        public String getWordColor() {
            return wordcolor;
        }

        public float getX() {
            return !TextUtils.isEmpty(x) ? Float.parseFloat(x) : 0.0f;
        }

        public float getY() {
            return !TextUtils.isEmpty(y) ? Float.parseFloat(y) : 0.0f;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setWordColor(String color) {
            this.wordcolor = color;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setY(String y) {
            this.y = y;
        }
    }

    /**
     * Follows the same parsing rule as EditRect but has no text color. For example, width "0.5"
     * reads as 0.5f and an unset width reads as 0.0f.
     */
    public static class ShowRect implements Serializable {
        private static final long serialVersionUID = 0L;

        @DatabaseField
        private String height;

        @DatabaseField
        private String width;

        @DatabaseField
        private String x;

        @DatabaseField
        private String y;

        public float getHeight() {
            return !TextUtils.isEmpty(height) ? Float.parseFloat(height) : 0.0f;
        }

        public float getWidth() {
            return !TextUtils.isEmpty(width) ? Float.parseFloat(width) : 0.0f;
        }

        public float getX() {
            return !TextUtils.isEmpty(x) ? Float.parseFloat(x) : 0.0f;
        }

        public float getY() {
            return !TextUtils.isEmpty(y) ? Float.parseFloat(y) : 0.0f;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setY(String y) {
            this.y = y;
        }
    }

    @DatabaseField
    private String author;

    @DatabaseField
    private String can_edit_text;

    /**
     * Nested objects in these SERIALIZABLE columns are written as Java-serialized blobs, so
     * incompatible changes to their classes can stop older stored rows from deserializing.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EditRect edit_rect;

    /**
     * Initialized empty so that getFacepos does not return null on a newly constructed object.
     * setFacepos copies into this same list rather than replacing it.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<JsonFace> facepos = new ArrayList<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private FrameEditInfo frame_editinfo;

    @DatabaseField
    private String icon_url;

    /**
     * Primary key of the table, held as a string. getId and setId convert it to and from an int.
     */
    @DatabaseField(id = true)
    private String sid;

    @DatabaseField
    private String is_activity;

    @DatabaseField
    private String name;

    @DatabaseField
    private String original_url;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private PopInfo pop_info;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ShowRect show_rect;

    @DatabaseField
    private String style;

    @DatabaseField
    private String ver;

    /**
     * Not annotated, so tags are not persisted and come back as an empty list on rows read from
     * the database.
     */
    private ArrayList<String> tag = new ArrayList<>();    //配置tag

    public String getAuthor() {
        return author;
    }

    public String getCanEditText() {
        return can_edit_text;
    }

    /**
     * Builds the request URL by appending query parameters to ApiConfig.BASE_URL in a fixed order:
     * access token, current user id, from, aid, then the sticker id from getId. For example, a
     * sticker with style "5" and sid "12" ends with &sid=12&ouid= followed by the current user id.
     */
    public String getDynamicStickerUrl() {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("/stickers/getdynamicsticker?");
        sb.append("access_token=" + UserSession.getAccessToken());
        sb.append("&cuid=" + UserSession.getCurrentUserId());
        sb.append("&from=YOUR_FROM_ID");
        sb.append("&aid=" + PreferenceUtil.getInstance(BaseApplication.instance).getAid());
        sb.append("&sid=" + getId());
        // Weather stickers add lon and lat only when LocationController has a location. Otherwise
        // the URL is returned without coordinates rather than failing.
        if (STYLE_WEATHER.equals(getStyle())) {
            Location location = LocationController.getInstance().getLocation();
            if (location != null) {
                sb.append("&lon=" + location.getLongitude());
                sb.append("&lat=" + location.getLatitude());
            }
        } else if(STYLE_HUMAN.equals(getStyle())) {
            sb.append("&ouid=" + UserSession.getCurrentUserId());
        }
        return sb.toString();
    }

    public EditRect getEditRect() {
        return edit_rect;
    }

    public ArrayList<JsonFace> getFacepos() {
        return facepos;
    }

    public FrameEditInfo getFrameEditInfo() {
        return frame_editinfo;
    }

    public String getIconUrl() {
        return icon_url;
    }

    /**
     * Parses sid. An empty or null sid gives 0, and a non-numeric one throws
     * NumberFormatException, which also propagates out of getDynamicStickerUrl.
     */
    public int getId() {
        return !TextUtils.isEmpty(sid) ? Integer.parseInt(sid) : 0;
    }

    public String getIsActivity() {
        return is_activity;
    }

    public String getName() {
        return name;
    }

    public String getOriginalUrl() {
        return original_url;
    }

    public PopInfo getPopInfo() {
        return pop_info;
    }

    public ShowRect getShowRect() {
        return show_rect;
    }

    public SimpleFrameInfo getSimpleFrameInfo() {
        return mSimpleFrameInfo;
    }

    public String getStyle() {
        return style;
    }

    public ArrayList<String> getTag() {
        return tag;
    }

    public String getVer() {
        return ver;
    }

    /**
     * True only when frame info exists and carries a non-empty material URL. Because
     * mSimpleFrameInfo is not stored, this is false for stickers loaded from the database unless
     * the field is set again.
     */
    public boolean isSimpleFrame() {
        return mSimpleFrameInfo != null && !TextUtils.isEmpty(mSimpleFrameInfo.getSucaiUrl());
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCanEditText(String can_edit_text) {
        this.can_edit_text = can_edit_text;
    }

    public void setEditRect(EditRect edit_rect) {
        this.edit_rect = edit_rect;
    }

    /**
     * Copies the given elements into the existing list, so later changes to the caller's list do
     * not show here. Passing null throws NullPointerException from addAll.
     */
    public void setFacepos(ArrayList<JsonFace> facepos) {
        this.facepos.clear();
        this.facepos.addAll(facepos);
    }

    public void setFrameEditInfo(FrameEditInfo frame_editinfo) {
        this.frame_editinfo = frame_editinfo;
    }

    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * Stores the decimal text of id, so 42 becomes "42", which is the form getId parses back.
     */
    public void setId(int id) {
        this.sid = "" + id;
    }

    public void setIsActivity(String is_activity) {
        this.is_activity = is_activity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalUrl(String original_url) {
        this.original_url = original_url;
    }

    public void setPopInfo(PopInfo pop_info) {
        this.pop_info = pop_info;
    }

    public void setShowRect(ShowRect show_rect) {
        this.show_rect = show_rect;
    }

    public void setSimpleFrameInfo(SimpleFrameInfo mSimpleFrameInfo) {
        this.mSimpleFrameInfo = mSimpleFrameInfo;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Follows the same copy-into-existing-list rule as setFacepos.
     */
    public void setTag(ArrayList<String> tag) {
        this.tag.clear();
        this.tag.addAll(tag);
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public int compareTo(JsonFace another) {
        return 0;
    }

    /**
     * Text settings for a frame sticker. Its own edit rectangle supplies the position and size of
     * the text area, and the accessors fall back to defaults when the rectangle is missing.
     */
    public static class FrameEditInfo implements Serializable {
        private static final long serialVersionUID = 0L;

        @DatabaseField(dataType = DataType.SERIALIZABLE)
        private EditRect edit_rect;

        @DatabaseField
        private String text_color;

        @DatabaseField
        private String text_default;

        @DatabaseField
        private String text_font;

        @DatabaseField
        private String text_maxlen;

        @DatabaseField
        private String text_size;

        public EditRect getEditRect() {
            return edit_rect;
        }

        /**
         * Returns the raw height string, or "0" when there is no rectangle. Unlike
         * EditRect.getHeight it does not parse, and it can return null when the rectangle has no
         * height set.
         */
        public String getH() {
            return edit_rect!=null ? edit_rect.height : "0";
        }

        public String getTextColor() {
            return text_color;
        }

        public String getTextDefault() {
            return text_default;
        }

        public String getTextFont() {
            return text_font;
        }

        public String getTextMaxLen() {
            return text_maxlen;
        }

        public String getTextSize() {
            return text_size;
        }

        /**
         * Width counterpart of getH, with the same "0" fallback.
         */
        public String getW() {
            return edit_rect!=null ? edit_rect.width : "0";
        }

        /**
         * Parses x only when both the rectangle and the value are present, and returns 0
         * otherwise. It reads the private field directly, which Java allows within the same outer
         * class.
         */
        public float getX() {
            return edit_rect!=null && !TextUtils.isEmpty(edit_rect.x) ? Float.parseFloat(edit_rect.x) : 0;
        }

        public float getY() {
            return edit_rect!=null && !TextUtils.isEmpty(edit_rect.y) ? Float.parseFloat(edit_rect.y) : 0;
        }

        public void setEditRect(EditRect edit_rect) {
            this.edit_rect = edit_rect;
        }

        public void setTextColor(String text_color) {
            this.text_color = text_color;
        }

        public void setTextDefault(String text_default) {
            this.text_default = text_default;
        }

        public void setTextFont(String text_font) {
            this.text_font = text_font;
        }

        public void setTextMaxLen(String text_maxlen) {
            this.text_maxlen = text_maxlen;
        }

        public void setTextSize(String text_size) {
            this.text_size = text_size;
        }
    }
}
