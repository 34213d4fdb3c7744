/*
 * Holds one topic and stores it as a row of json_topic keyed by its id. Gson fills the t-prefixed
 * fields through their SerializedName keys, while initFromJsonObject copies the same three keys by
 * hand from an org.json object, so both paths read id, title and icon_url.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A topic as the older API sends it: id, title and icon.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_topic")
public class JsonTopic extends BResponse implements Serializable {

    @DatabaseField(id = true)
    @SerializedName("id")
    private String tId;
    @DatabaseField
    @SerializedName("title")
    private String tTitle;
    @DatabaseField
    @SerializedName("icon_url")
    private String tIconUrl;

    public JsonTopic() {
    }

    public JsonTopic(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

    @Override
    public JsonTopic initFromJsonObject(JSONObject json) throws ApiException {
        // Missing keys become empty strings, so a topic parsed this way never has a null id.
        tId = json.optString("id");
        tTitle = json.optString("title");
        tIconUrl = json.optString("icon_url");
        return this;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String gettTitle() {
        return tTitle;
    }

    public void settTitle(String tTitle) {
        this.tTitle = tTitle;
    }

    public String gettIconUrl() {
        return tIconUrl;
    }

    public void settIconUrl(String tIconUrl) {
        this.tIconUrl = tIconUrl;
    }
}
