/*
 * Models one sticker record: id, name, style code, icon and original urls, version, author, an
 * activity flag, an optional pop-up, placement rectangles, editable-text settings, face positions,
 * frame details and tags. Style and flag values travel as strings and are compared with the string
 * constants. Ids and coordinates are stored as text, parsed on read and fall back to 0.
 * getDynamicStickerUrl builds a request url from the id and style, adding the last location or the
 * current user id for some styles.
 */
package com.sina.weibocamera.camerakit.model.json.sticker;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.manager.LocationTracker;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiConfig;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.util.NumberUtil2;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonSticker implements Serializable, Comparable<JsonSticker.JsonFace> {

    private static final long serialVersionUID = 0L;

    /**
     * Values for can_edit_text, kept as strings like the field itself.
     */
    public static final String EDIT_TEXT_ENABLE = "1";
    public static final String EDIT_TEXT_DISABLE = "0";

    /**
     * Style codes are matched with String.equals against style, so "2" and "02" count as different
     * styles.
     */
    public static final String STYLE_NORMAL = "1";// 普通贴纸
    public static final String STYLE_WEATHER = "2";// 实时天气类
    public static final String STYLE_DATE = "3";// 日期类
    public static final String STYLE_TEXT = "4";// 文字编辑类
    public static final String STYLE_HUMAN = "5";// 朋友圈类
    public static final String STYLE_PIC = "6";// 照片贴纸
    public static final String STYLE_FACE = "7";// 脸型编辑（哈哈镜）
    public static final String STYLE_FRAME = "15";// 相框
    public static final String STYLE_WATERMARK = "28";// 水印

    /**
     * Values for is_activity, also kept as strings.
     */
    public static final String SHOW_ACTIVITY = "1";
    public static final String HIDE_ACTIVITY = "0";

    public static final String TAG_TYPE = "type";
    public static final int TAG_STICKER = 1;
    public static final int TAG_FRAME = 2;
    public static final int TAG_WATER_MARK = 3;

    /**
     * Numeric id kept as text. getId parses it, and setId writes it back in decimal.
     */
    private String sid;// 贴纸id

    private String name;// 贴纸名称

    private String style;// 贴纸样式

    private String icon_url; // 贴纸icon

    private String ver;// 贴纸版本

    private String original_url;// 原图

    private String author;// 贴纸作者

    private String is_activity;// 手机端是否显示入口

    //弹窗信息
    private PopInfo pop_info;

    /**
     * Null when absent and returned as-is. Unlike the list fields below, it does not start with a
     * default object.
     */
    private ShowRect show_rect;// 显示位置

    private String can_edit_text;// 是否支持在编辑窗口编辑文字

    private EditRect edit_rect;// 可编辑文字的编辑位置

    /**
     * The setters keep this list object and copy into it, so a list obtained earlier from
     * getFacepos sees the new contents. The tag list works the same way.
     */
    private ArrayList<JsonFace> facepos = new ArrayList<>();// 位置

    private FrameEditInfo frame_editinfo;// 相框编辑位置

    /**
     * Mapped from simple_frame_info. isSimpleFrame uses it to decide whether this sticker is a
     * simple frame.
     */
    @SerializedName("simple_frame_info")
    private SimpleFrameInfo mSimpleFrameInfo;// 相框

    private ArrayList<String> tag = new ArrayList<>();// 标签

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Returns 0 for a null or empty sid; otherwise returns whatever NumberUtil2.parseInt gives.
     */
    public int getId() {
        return !TextUtils.isEmpty(sid) ? NumberUtil2.parseInt(sid) : 0;
    }

    public void setId(int id) {
        this.sid = id + "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getOriginalUrl() {
        return original_url;
    }

    public void setOriginalUrl(String originalUrl) {
        this.original_url = originalUrl;
    }

    public String getIsActivity() {
        return is_activity;
    }

    public void setIsActivity(String isActivity) {
        this.is_activity = isActivity;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }

    public ArrayList<JsonFace> getFacepos() {
        return this.facepos;
    }

    /**
     * Clears the list, then copies into it. A null argument makes addAll throw
     * NullPointerException. Passing the list from getFacepos itself leaves it empty, because it is
     * cleared before the copy.
     */
    public void setFacepos(ArrayList<JsonFace> faces) {
        this.facepos.clear();
        this.facepos.addAll(faces);
    }

    public ShowRect getShowRect() {
        return this.show_rect;
    }

    public void setShowRect(ShowRect showRect) {
        this.show_rect = showRect;
    }

    public FrameEditInfo getFrameEditInfo() {
        return this.frame_editinfo;
    }

    public void setFrameEditInfo(FrameEditInfo frameEditInfo) {
        this.frame_editinfo = frameEditInfo;
    }

    /**
     * True only when simple frame info exists and its sucai url is non-empty. The cap inset,
     * padding and size are not checked.
     */
    public boolean isSimpleFrame() {
        return mSimpleFrameInfo != null && !TextUtils.isEmpty(mSimpleFrameInfo.getSucaiUrl());
    }

    public SimpleFrameInfo getSimpleFrameInfo() {
        return this.mSimpleFrameInfo;
    }

    public void setSimpleFrameInfo(SimpleFrameInfo simpleFrameInfo) {
        this.mSimpleFrameInfo = simpleFrameInfo;
    }

    public EditRect getEditRect() {
        return this.edit_rect;
    }

    public void setEditRect(EditRect editRect) {
        this.edit_rect = editRect;
    }


    public PopInfo getPopInfo() {
        return this.pop_info;
    }

    public void setPopInfo(PopInfo popInfo) {
        this.pop_info = popInfo;
    }

    public String getCanEditText() {
        return this.can_edit_text;
    }

    public void setCanEditText(String canEditText) {
        this.can_edit_text = canEditText;
    }


    public ArrayList<String> getTag() {
        return this.tag;
    }

    public void setTag(ArrayList<String> tag) {
        this.tag.clear();
        this.tag.addAll(tag);
    }

    /**
     * Puts sid, then any style-specific values, then out_img=1, and ApiConfig.buildUrl joins them
     * onto the stickers/getdynamicsticker path. STYLE_WEATHER adds lat and lon, and STYLE_HUMAN
     * adds the current user id as ouid. For example, style "5" with id 12 sends sid, ouid and
     * out_img.
     */
    public String getDynamicStickerUrl() {
        HttpParam pairs = new HttpParam();
        pairs.put("sid", getId());
        if (STYLE_WEATHER.equals(getStyle())) {
            // getLastLocation can return null, and a weather request is then built without
            // coordinates.
            Location location = LocationTracker.getInstance().getLastLocation();
            if (location != null) {
                pairs.put("lat", location.getLatitude());
                pairs.put("lon", location.getLongitude());
            }
        } else if (STYLE_HUMAN.equals(getStyle())) {
            pairs.put("ouid", UserSession.getCurrentUserId());
        }

        pairs.put("out_img", "1");
        return ApiConfig.buildUrl("stickers/getdynamicsticker", pairs);
    }

    @Override
    public String toString() {
        return "JsonSticker{" +
                "sid='" + sid + '\'' +
                ", name='" + name + '\'' +
                ", style='" + style + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", ver='" + ver + '\'' +
                ", original_url='" + original_url + '\'' +
                ", author='" + author + '\'' +
                ", is_activity='" + is_activity + '\'' +
                ", pop_info=" + pop_info +
                ", show_rect=" + show_rect +
                ", can_edit_text='" + can_edit_text + '\'' +
                ", edit_rect=" + edit_rect +
                ", facepos=" + facepos +
                ", frame_editinfo=" + frame_editinfo +
                ", mSimpleFrameInfo=" + mSimpleFrameInfo +
                ", tag=" + tag +
                '}';
    }

    /**
     * Pop-up link, title and description, stored as plain strings.
     */
    public static class PopInfo implements Serializable {
        private static final long serialVersionUID = 0L;
        private String url;
        private String title;
        private String desc;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "PopInfo{" +
                    "url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }

    /**
     * All four values are raw strings read from the JSON keys in the annotations and are not
     * parsed here.
     */
    public static class SimpleFrameInfo implements Serializable {
        private static final long serialVersionUID = 0L;
        @SerializedName("sucai_url")
        private String mSucaiUrl;

        @SerializedName("cap_inset")
        private String mCapInset;

        @SerializedName("padding")
        private String mPadding;

        @SerializedName("sucai_size")
        private String mSucaiSize;

        public String getSucaiUrl() {
            return mSucaiUrl;
        }

        public void setSucaiUrl(String sucaiUrl) {
            mSucaiUrl = sucaiUrl;
        }

        public String getCapInset() {
            return mCapInset;
        }

        public void setCapInset(String capInset) {
            mCapInset = capInset;
        }

        public String getPadding() {
            return mPadding;
        }

        public void setPadding(String padding) {
            mPadding = padding;
        }

        public String getSucaiSize() {
            return mSucaiSize;
        }

        public void setSucaiSize(String sucaiSize) {
            mSucaiSize = sucaiSize;
        }

        @Override
        public String toString() {
            return "SimpleFrameInfo{" +
                    "mSucaiUrl='" + mSucaiUrl + '\'' +
                    ", mCapInset='" + mCapInset + '\'' +
                    ", mPadding='" + mPadding + '\'' +
                    ", mSucaiSize='" + mSucaiSize + '\'' +
                    '}';
        }
    }

    /**
     * Coordinates arrive as strings. Each getter parses to float and returns 0 for a null or empty
     * value, so width "120.5" reads as 120.5 and a missing height reads as 0.
     */
    public static class ShowRect implements Serializable {
        private static final long serialVersionUID = 0L;

        private String x;// 左上角坐标X
        private String y;// 左上角坐标Y
        private String width;// 宽度
        private String height;// 高度

        public float getX() {
            return !TextUtils.isEmpty(x) ? NumberUtil2.parseFloat(x) : 0;
        }

        public void setX(String x) {
            this.x = x;
        }

        public float getY() {
            return !TextUtils.isEmpty(y) ? NumberUtil2.parseFloat(y) : 0;
        }

        public void setY(String y) {
            this.y = y;
        }

        public float getWidth() {
            return !TextUtils.isEmpty(width) ? NumberUtil2.parseFloat(width) : 0;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public float getHeight() {
            return !TextUtils.isEmpty(height) ? NumberUtil2.parseFloat(height) : 0;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "ShowRect{" +
                    "x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", width='" + width + '\'' +
                    ", height='" + height + '\'' +
                    '}';
        }
    }

    /**
     * Parses the same way as ShowRect, plus a text color that stays a raw string.
     */
    public static class EditRect implements Serializable {

        private static final long serialVersionUID = 0L;

        // 文字的颜色
        private String wordcolor;

        private String x;// 左上角坐标X
        private String y;// 左上角坐标Y
        private String width;// 宽度
        private String height;// 高度

        public String getWordColor() {
            return wordcolor;
        }

        public void setWordColor(String wordcolor) {
            this.wordcolor = wordcolor;
        }

        public float getX() {
            return !TextUtils.isEmpty(x) ? NumberUtil2.parseFloat(x) : 0;
        }

        public void setX(String x) {
            this.x = x;
        }

        public float getY() {
            return !TextUtils.isEmpty(y) ? NumberUtil2.parseFloat(y) : 0;
        }

        public void setY(String y) {
            this.y = y;
        }

        public float getWidth() {
            return !TextUtils.isEmpty(width) ? NumberUtil2.parseFloat(width) : 0;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public float getHeight() {
            return !TextUtils.isEmpty(height) ? NumberUtil2.parseFloat(height) : 0;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "EditRect{" +
                    "x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", width='" + width + '\'' +
                    ", height='" + height + '\'' +
                    ", wordcolor='" + wordcolor + '\'' +
                    '}';
        }
    }

    /**
     * Layout for frame text: its own EditRect, plus font size, font, maximum length, color and
     * default text, all kept as strings.
     */
    public static class FrameEditInfo implements Serializable {
        private static final long serialVersionUID = 0L;
        // 编辑框大小
        private EditRect edit_rect;

        private String text_size;// 文字大小
        private String text_font;// 字体
        private String text_maxlen;// 最大长度
        private String text_color;// 颜色
        private String text_default;// 默认文字

        public EditRect getEditRect() {
            return edit_rect;
        }

        public void setEditRect(EditRect edit_rect) {
            this.edit_rect = edit_rect;
        }

        /**
         * Reads the EditRect's private x directly, which the enclosing class allows. Gives 0 when
         * there is no rect or x is empty.
         */
        public float getX() {
            return (edit_rect != null && !TextUtils.isEmpty(edit_rect.x))
                    ? NumberUtil2.parseFloat(edit_rect.x) : 0;
        }

        public float getY() {
            return (edit_rect != null && !TextUtils.isEmpty(edit_rect.y))
                    ? NumberUtil2.parseFloat(edit_rect.y) : 0;
        }

        /**
         * Unlike getX and getY, width and height come back as raw strings. They are "0" when there
         * is no rect; otherwise they are the stored value, which may itself be null.
         */
        public String getW() {
            return edit_rect != null ? edit_rect.width : "0";
        }

        public String getH() {
            return edit_rect != null ? edit_rect.height : "0";
        }

        public String getTextSize() {
            return text_size;
        }

        public void setTextSize(String text_size) {
            this.text_size = text_size;
        }

        public String getTextFont() {
            return text_font;
        }

        public void setTextFont(String text_font) {
            this.text_font = text_font;
        }

        public String getTextMaxLen() {
            return text_maxlen;
        }

        public void setTextMaxLen(String text_maxlen) {
            this.text_maxlen = text_maxlen;
        }

        public String getTextColor() {
            return text_color;
        }

        public void setTextColor(String text_color) {
            this.text_color = text_color;
        }
        public String getTextDefault() {
            return text_default;
        }

        public void setTextDefault(String text_default) {
            this.text_default = text_default;
        }

        @Override
        public String toString() {
            return "FrameEditInfo{" +
                    "edit_rect=" + edit_rect +
                    ", text_size='" + text_size + '\'' +
                    ", text_font='" + text_font + '\'' +
                    ", text_maxlen='" + text_maxlen + '\'' +
                    ", text_color='" + text_color + '\'' +
                    ", text_default='" + text_default + '\'' +
                    '}';
        }
    }

    /**
     * Returns 0 for any face, so this comparison treats every JsonFace as equal to this sticker.
     */
    @Override
    public int compareTo(JsonFace another) {
        return 0;
    }

    /**
     * One entry of facepos, with x, y and pos held as plain ints and copied as-is.
     */
    public static class JsonFace implements Serializable {

        private static final long serialVersionUID = 0L;

        public int x;
        public int y;
        public int pos;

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
     * Face-part codes numbered 1 to 8.
     */
    public static final int FACE_NOSE = 1;// 鼻子
    public static final int FACE_EYES = 2;// 眼睛
    public static final int FACE_MOUSE = 3;// 嘴巴
    public static final int FACE_HEAD = 4;// 头顶
    public static final int FACE_WHOLE = 5;// 脸部
    public static final int FACE_CHEEK = 6;// 脸颊
    public static final int FACE_BELOW = 7;// 脸部底部
    public static final int FACE_EARS = 8;// 耳朵
}
