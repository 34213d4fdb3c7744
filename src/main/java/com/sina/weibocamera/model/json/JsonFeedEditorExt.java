/*
 * Records which filter and sticker a feed was edited with, plus a display name, as a row of
 * json_editor_ext whose integer id the database generates. initFromJsonObject fills the three
 * strings with optString, so absent keys become empty strings, which the has* checks treat as
 * absent.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "json_editor_ext")
@SuppressWarnings("serial")
public class JsonFeedEditorExt extends JsonDataObject implements
        Serializable, Comparable<JsonFeedEditorExt> {

    @DatabaseField(generatedId = true)
    private int id;
    
    @DatabaseField
    public String filter_id;
    @DatabaseField
    public String sticker_id;
    @DatabaseField
    public String display_name;

    @Override
    public int compareTo(JsonFeedEditorExt another) {
        return 0;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no filter; hasSticker and hasFilterOrSticker
     * rely on the same test.
     */
    public boolean hasFilter() {
        return !TextUtils.isEmpty(this.filter_id);
    }

    public boolean hasSticker() {
        return !TextUtils.isEmpty(this.sticker_id);
    }

    public boolean hasFilterOrSticker() {
        return !TextUtils.isEmpty(this.filter_id) || !TextUtils.isEmpty(this.sticker_id);
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) throws ApiException {
        display_name = jsonObject.optString("display_name");
        filter_id = jsonObject.optString("filter_id");
        sticker_id = jsonObject.optString("sticker_id");
        return this;
    }
    
    @Override
    public String toString() {
    	// Example: filter_id "7" and sticker_id null print as filter_id:7;sticker_id:null.
    	return "filter_id:" + filter_id + ";sticker_id:" + sticker_id;
    }
}
