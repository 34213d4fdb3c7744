/*
 * Describes one sticker both as an ORMLite row in the json_sticker table and as a parsed API
 * object. initFromJsonObject copies the server JSON into string fields, flattening the nested
 * pop_info, show_rect and edit_rect objects into plain columns. The float getters then parse the
 * rectangle strings on demand, treating null or empty as 0. getDynamicStickerUrl combines this
 * sticker's id and style with app-wide account, device and location state to build a request URL.
 * The tag list carries no DatabaseField annotation, so ORMLite does not store it and it lives only
 * in memory.
 */
package com.sina.weibocamera.model.json;

import android.location.Location;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.controller.LocationController;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.channel.ChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "json_sticker")
public class JsonSticker extends JsonDataObject implements Serializable {
    /**
     * Row key, taken from the JSON "sid" value; it also becomes the sid parameter of the dynamic
     * sticker URL.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String iconUrl;
    @DatabaseField
    private String ver;
    // 样式 1 普通帖纸 2 天气帖纸 3 日期帖纸
    @DatabaseField
    private String style;
    @DatabaseField
    private String originalUrl;
    // 是否是活动
    @DatabaseField
    private String isActivity;
    // 活动弹出层 url
    @DatabaseField
    private String popUrl;
    // 活动弹出层标题
    @DatabaseField
    private String popTitle;
    // 活动弹出层描述
    @DatabaseField
    private String popDesc;
    // 是否可以编辑文本
    @DatabaseField
    private String canEditText;
    // 作者名字
    @DatabaseField
    private String author;
    /**
     * Display rectangle kept as the raw strings from show_rect; callers read it through
     * getRectX/Y/Width/Height, which convert to float.
     */
    @DatabaseField
    private String rectX;
    @DatabaseField
    private String rectY;
    @DatabaseField
    private String rectWidth;
    @DatabaseField
    private String rectHeight;
    /**
     * Editable-text rectangle from edit_rect, stored as strings in the same way as the display
     * rectangle.
     */
    @DatabaseField
    private String editRectX;
    @DatabaseField
    private String editRectY;
    @DatabaseField
    private String editRectWidth;
    @DatabaseField
    private String editRectHeight;
    /**
     * Text colour string, read from edit_rect's "wordcolor" key, so it stays unset when edit_rect
     * is absent.
     */
    @DatabaseField
    private String wordColor;

    /**
     * Rebuilt on every parse and never written to the database, so a sticker loaded only from the
     * table has a null tag list.
     */
    private ArrayList<String> tag;

    /**
     * Values compared against style; within this class only STYLE_WEATHER and STYLE_HUMAN change
     * the dynamic sticker URL.
     */
    public static final String STYLE_NORMAL = "1";
    public static final String STYLE_WEATHER = "2";
    public static final String STYLE_DATE = "3";
    public static final String STYLE_TEXT = "4";
    public static final String STYLE_HUMAN = "5";
    public static final String STYLE_PIC = "6";

    // 隐藏活动入口
    public static final String HIDE_ACTIVITY = "0";
    // 显示活动入口
    public static final String SHOW_ACTIVITY = "1";

    // 禁止用户编辑
    public static final String EDIT_TEXT_DISABLE = "0";
    // 允许用户编辑
    public static final String EDIT_TEXT_ENABLE = "1";

    public JsonSticker() {
        super();
    }

    public JsonSticker(JSONObject object) throws ApiException {
        super(object);
    }

    public String getAuthor() {
        return author;
    }

    public String getCanEditText() {
        return canEditText;
    }
    
    /**
     * Starts from the API base URL and appends the account token, device cuid, a fixed from value,
     * the aid and this sticker's id. For example, sticker 12 with style "5" ends in
     * "&sid=12&ouid=" followed by the cuid. It needs CameraApplication.sInstance and its account
     * info to be present when called.
     */
    public String getDynamicStickerUrl() {
        StringBuilder sb = new StringBuilder(ApiConstants.API_BASE_URL);
        sb.append("/stickers/getdynamicsticker?");
        sb.append("access_token=" + CameraApplication.sInstance.getAccountInfo().mSDKInfo.access_token);
        sb.append("&cuid=" + CameraApplication.sInstance.getCuid());
        sb.append("&from=XJ23095010");
        sb.append("&aid=" + Utility.getAid(CameraApplication.sInstance, ChannelInfo.getChannel()));
        sb.append("&sid=" + getId());
        
        // Weather stickers add lon and lat from the location LocationController currently holds;
        // if it has none, the URL is sent without coordinates.
        if (JsonSticker.STYLE_WEATHER.equals(getStyle())) {
            Location loc = LocationController.getInstance().getLocation();
            if (loc != null) {
                sb.append("&lon=" + loc.getLongitude());
                sb.append("&lat=" + loc.getLatitude());
            }
        } else if (JsonSticker.STYLE_HUMAN.equals(getStyle())) {
            sb.append("&ouid=" + CameraApplication.sInstance.getCuid());
        }
        return sb.toString();
    }

    /**
     * Null or empty strings give 0; otherwise Float.parseFloat parses the text, so "0.25" gives
     * 0.25f and a non-numeric string throws NumberFormatException.
     */
    public float getEditRectHeight() {
        return (!TextUtils.isEmpty(editRectHeight)) ? Float.parseFloat(editRectHeight) : 0;
    }

    public float getEditRectWidth() {
        return (!TextUtils.isEmpty(editRectWidth)) ? Float.parseFloat(editRectWidth) : 0;
    }

    public float getEditRectX() {
        return (!TextUtils.isEmpty(editRectX)) ? Float.parseFloat(editRectX) : 0;
    }

    public float getEditRectY() {
        return (!TextUtils.isEmpty(editRectY)) ? Float.parseFloat(editRectY) : 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getName() {
        return name;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getPopDesc() {
        return popDesc;
    }

    public String getPopTitle() {
        return popTitle;
    }

    public String getPopUrl() {
        return popUrl;
    }

    /**
     * Same conversion as the edit-rectangle getters, applied to the show_rect values.
     */
    public float getRectHeight() {
        return (!TextUtils.isEmpty(rectHeight)) ? Float.parseFloat(rectHeight) : 0;
    }

    public float getRectWidth() {
        return (!TextUtils.isEmpty(rectWidth)) ? Float.parseFloat(rectWidth) : 0;
    }

    public float getRectX() {
        return (!TextUtils.isEmpty(rectX)) ? Float.parseFloat(rectX) : 0;
    }

    public float getRectY() {
        return (!TextUtils.isEmpty(rectY)) ? Float.parseFloat(rectY) : 0;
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

    public String getWordColor() {
        return wordColor;
    }

    /**
     * Reads flat keys with opt* calls, so a missing key gives 0 for sid and an empty string for
     * the text fields instead of throwing; it returns this so calls can be chained.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject obj) {
        id = obj.optInt("sid");
        name = obj.optString("name");
        iconUrl = obj.optString("icon_url");
        ver = obj.optString("ver");
        style = obj.optString("style");
        originalUrl = obj.optString("original_url");
        isActivity = obj.optString("is_activity");
        author = obj.optString("author");

        // Each nested object is optional; when one is missing, its fields keep their previous
        // values, which are null on a fresh object and read as 0 by the float getters.
        JSONObject popObj = obj.optJSONObject("pop_info");
        if (popObj != null) {
            popUrl = popObj.optString("url");
            popTitle = popObj.optString("title");
            popDesc = popObj.optString("desc");
        }

        JSONObject rectObj = obj.optJSONObject("show_rect");
        if (rectObj != null) {
            rectX = rectObj.optString("x");
            rectY = rectObj.optString("y");
            rectWidth = rectObj.optString("width");
            rectHeight = rectObj.optString("height");
        }

        JSONObject editRectObj = obj.optJSONObject("edit_rect");
        if (editRectObj != null) {
            editRectX = editRectObj.optString("x");
            editRectY = editRectObj.optString("y");
            editRectWidth = editRectObj.optString("width");
            editRectHeight = editRectObj.optString("height");
            wordColor = editRectObj.optString("wordcolor");
        }

        // Compared by callers against EDIT_TEXT_ENABLE and EDIT_TEXT_DISABLE; an absent key yields
        // an empty string, which matches neither.
        canEditText = obj.optString("can_edit_text");

        // A fresh list is made on every parse, so tags from an earlier parse are dropped; a
        // missing or empty tag array leaves an empty list, not null.
        tag = new ArrayList<String>();
        JSONArray array = obj.optJSONArray("tag");
        if (array != null && array.length() > 0) {
            // Each array element is added in its string form, in order, so ["a","b"] gives the
            // tags a and b.
            for (int i = 0; i < array.length(); i++) {
                String itag = array.optString(i);
                if (itag != null) {
                    tag.add(itag);
                }
            }
        }
        return this;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCanEditText(String canEditText) {
        this.canEditText = canEditText;
    }

    public void setEditRectHeight(String editRectHeight) {
        this.editRectHeight = editRectHeight;
    }

    public void setEditRectWidth(String editRectWidth) {
        this.editRectWidth = editRectWidth;
    }

    public void setEditRectX(String editRectX) {
        this.editRectX = editRectX;
    }

    public void setEditRectY(String editRectY) {
        this.editRectY = editRectY;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActivity(String isActivity) {
        this.isActivity = isActivity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setPopDesc(String popDesc) {
        this.popDesc = popDesc;
    }

    public void setPopTitle(String popTitle) {
        this.popTitle = popTitle;
    }

    public void setPopUrl(String popUrl) {
        this.popUrl = popUrl;
    }

    public void setRectHeight(String rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setRectWidth(String rectWidth) {
        this.rectWidth = rectWidth;
    }

    public void setRectX(String rectX) {
        this.rectX = rectX;
    }

    public void setRectY(String rectY) {
        this.rectY = rectY;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list, so
     * later changes to the argument do not show up here; the list must already exist, as it does
     * after initFromJsonObject.
     */
    public void setTag(ArrayList<String> tag) {
        this.tag.clear();
        this.tag.addAll(tag);
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setWordColor(String wordColor) {
        this.wordColor = wordColor;
    }
}
