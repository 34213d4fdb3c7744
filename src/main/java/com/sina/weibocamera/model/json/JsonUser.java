/*
 * Holds one user, parsed from JSON and stored as a row of json_user keyed by id. Every field is a
 * string: flags such as following and blocking read as true only when they hold exactly "1", and
 * the boolean setters write "1" or "0" back, so reads and writes agree. Equality and hashing use
 * the id alone, so two copies of the same user fetched at different times compare equal.
 */
package com.sina.weibocamera.model.json;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user as the older API sends it. Flags are the strings "1" and "0".
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_user")
public class JsonUser extends BResponse implements Serializable {

    /**
     * Prefix of the profile page address; getWeiboUrl appends the id to it.
     */
    static final String WEIBO_URL_HEADER = "http://weibo.com/u/";

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String screen_name;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String profile_image_url;
    @DatabaseField
    public String cover_image_phone;
    @DatabaseField
    public String gender;
    @DatabaseField
    public String location;
    @DatabaseField
    public String following;
    @DatabaseField
    public String follow_me;
    @DatabaseField
    public String blocking;
    @DatabaseField
    public String verified;
    @DatabaseField
    public String verified_type;
    @DatabaseField
    public String follower_count;
    @DatabaseField
    public String friend_count;
    @DatabaseField
    public String status_count;
    @DatabaseField
    public String created_at;

    public JsonUser() {
    }

    public JsonUser(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

    @Override
    public JsonUser initFromJsonObject(JSONObject json) throws ApiException {
        // Every value is read with optString, so missing keys become empty strings and counts stay
        // text, for example "1024", until a caller parses them.
        id = json.optString("id");
        screen_name = json.optString("screen_name");
        name = json.optString("name");
        description = json.optString("description");
        profile_image_url = json.optString("profile_image_url");
        cover_image_phone = json.optString("cover_image_phone");
        gender = json.optString("gender");
        location = json.optString("location");
        following = json.optString("following");
        follow_me = json.optString("follow_me");
        blocking = json.optString("blocking");
        verified = json.optString("verified");
        verified_type = json.optString("verified_type");
        follower_count = json.optString("follower_count");
        friend_count = json.optString("friend_count");
        status_count = json.optString("status_count");
        created_at = json.optString("created_at");
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getGender() {
        return gender;
    }

    /** "f" is female. */
    public boolean isFemale() {
        // Only the exact value "f" counts; an empty or unknown gender is not female.
        return "f".equals(gender);
    }

    public boolean getFollowing() {
        // An empty, "0" or any other value reads as not following.
        return "1".equals(following);
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    /**
     * The String overload stores the server's value as it is; this one normalises to "1" or "0".
     */
    public void setFollowing(boolean following) {
        this.following = following ? "1" : "0";
    }

    public boolean isBlocking() {
        return "1".equals(blocking);
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking ? "1" : "0";
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getVerifiedType() {
        return verified_type;
    }

    public String getWeiboUrl() {
        // A user without an id has no page, so null is returned for both a null and an empty id.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return WEIBO_URL_HEADER + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonUser)) {
            return false;
        }
        JsonUser that = (JsonUser) o;
        // A null id never equals anything but the same instance, so unparsed users stay apart in
        // sets.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, consistent with equals, which only matches such a user to
        // itself.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[id:" + id + ";screen_name:" + screen_name + "]";
    }
}
