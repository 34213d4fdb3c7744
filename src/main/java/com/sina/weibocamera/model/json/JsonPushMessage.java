/*
 * Parses a push notification into display fields (title, content, scheme, icon) and event fields
 * (type, event id, event type), which come from a nested JSON string. Equality and hashing use
 * only the four display fields. Two pushes with the same text but different event data therefore
 * count as the same message, for example in a set.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPushMessage extends JsonDataObject implements Serializable {
    public String mType;// 类型
    public String mEventType;// 事件类型
    public String mEventId;// 事件ID

    private String mTitle;// 标题
    private String mContent;// 内容, 可为空
    private String mScheme;// scheme
    private String mIcon;// 图标地址

    public JsonPushMessage(JSONObject jObj) throws ApiException {
        super(jObj);
    }

    public JsonPushMessage() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof JsonPushMessage)) {
            return false;
        }

        JsonPushMessage message = (JsonPushMessage) o;

        // Each field is compared null-safely: two nulls match, and a null against a value does
        // not.
        return (mTitle == null ? message.getTitle() == null : mTitle
                .equals(message.getTitle()))
                && (mContent == null ? message.getContent() == null : mContent
                        .equals(message.getContent()))
                && (mScheme == null ? message.getScheme() == null : mScheme
                        .equals(message.getScheme()))
                && (mIcon == null ? message.getIcon() == null : mIcon
                        .equals(message.getIcon()));
    }

    @Override
    public int hashCode() {
        // Combines the same four fields in the same order with the usual 31 multiplier, keeping
        // hashCode consistent with equals; a null field adds 0.
        int result = mTitle == null ? 0 : mTitle.hashCode();
        result = 31 * result + (mContent == null ? 0 : mContent.hashCode());
        result = 31 * result + (mScheme == null ? 0 : mScheme.hashCode());
        result = 31 * result + (mIcon == null ? 0 : mIcon.hashCode());
        return result;
    }

    public String getContent() {
        return mContent;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getScheme() {
        return mScheme;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jobj)
            throws ApiException {
        String title = jobj.optString("title");
        // One fixed title string is replaced by another fixed string; every other title is kept as
        // sent.
        if ("微博相机".equals(title)) {
            mTitle = "随手拍";
        } else {
            mTitle = title;
        }
        mContent = jobj.optString("content");
        // The JSON key here is spelled "schema", not "scheme".
        mScheme = jobj.optString("schema");
        mIcon = jobj.optString("icon");
        // data holds a JSON object encoded as a string, so it is parsed a second time; an empty
        // value skips this, and malformed text is logged and leaves the three event fields null.
        String data = jobj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                mType = dataObj.optString("type");
                mEventId = dataObj.optString("eventid");
                mEventType = dataObj.optString("eventtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Prints mType but not the event id or event type, and null fields appear as "null".
        return mTitle + " " + mContent + " " + mScheme + " " + mType;
    }
}
