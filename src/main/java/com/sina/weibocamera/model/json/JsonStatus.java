/*
 * Holds one status parsed from a JSON object and stored as a row of json_status keyed by id.
 * initFromJsonObject copies the scalar fields as strings, builds the author as a JsonUser and
 * builds each picture object as a JsonPic that points back to this status. The author is a foreign
 * row: ORMLite keeps its id in this table and, with foreignAutoRefresh, loads the full user when a
 * status is read. The picture lists and type_extinfo carry no DatabaseField, so they are not
 * columns of this table.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A status (post) as the older API sends it, with its author and pictures.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_status")
public class JsonStatus extends JsonDataObject implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String mid;
    @DatabaseField
    private String title;
    @DatabaseField
    private String text;
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String comment_count;
    @DatabaseField
    private String like_count;
    @DatabaseField
    private String is_like;
    @DatabaseField
    private String feed_log_type;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonUser user;
    private ArrayList<JsonPic> pic_list;
    /**
     * Never filled by initFromJsonObject; it starts empty and only changes through the list
     * getPics returns.
     */
    private ArrayList<JsonPics> pics = new ArrayList<JsonPics>();
    public List<JsonTypeExtInfo> type_extinfo;

    public JsonStatus() {
        pic_list = new ArrayList<JsonPic>();
    }

    public JsonStatus(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
        // Any list already in pic_list when super returns is kept, since the field has no
        // initializer that would overwrite it; the check only gives a status without pictures an
        // empty list.
        if (pic_list == null) {
            pic_list = new ArrayList<JsonPic>();
        }
    }

    @Override
    public JsonStatus initFromJsonObject(JSONObject json) throws ApiException {
        // optString gives an empty string, not null, for a missing key, so every string field is
        // non-null after this call.
        id = json.optString("id");
        mid = json.optString("mid");
        title = json.optString("title");
        text = json.optString("text");
        created_at = json.optString("created_at");
        comment_count = json.optString("comment_count");
        like_count = json.optString("like_count");
        is_like = json.optString("is_like");
        feed_log_type = json.optString("feed_log_type");
        // A missing user object leaves the earlier author in place rather than clearing it.
        JSONObject userObject = json.optJSONObject("user");
        if (userObject != null) {
            user = new JsonUser(userObject);
        }
        JSONArray picArray = json.optJSONArray("pic_list");
        if (picArray != null) {
            // The list is replaced only when the key is present; a missing pic_list keeps the
            // pictures already held, and array entries that are not objects are skipped.
            pic_list = new ArrayList<JsonPic>();
            for (int i = 0; i < picArray.length(); i++) {
                JSONObject picObject = picArray.optJSONObject(i);
                if (picObject != null) {
                    JsonPic pic = new JsonPic();
                    pic.initFromJsonObject(picObject);
                    pic.status = this;
                    pic_list.add(pic);
                }
            }
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public String getFeed_log_type() {
        return feed_log_type;
    }

    public JsonUser getUser() {
        return user;
    }

    public ArrayList<JsonPic> getPic_list() {
        return pic_list;
    }

    public ArrayList<JsonPics> getPics() {
        return pics;
    }
}
