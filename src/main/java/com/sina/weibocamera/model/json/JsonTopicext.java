/*
 * Topic extension data, persisted through ORMLite and filled either by field name from JSON keys
 * or by hand through initFromJsonObject. It links a JsonTopic and a host JsonUser as foreign rows
 * and keeps the counts and follow state as strings. The manual path and the defaults behave
 * differently: the annotated fields start at "0", but the manual path can overwrite some of them
 * with empty strings.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.JsonInitException;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "json_topicext")
public class JsonTopicext extends JsonDataObject implements Serializable {

    /**
     * Row id assigned by the database on insert; initFromJsonObject never sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Foreign row loaded together with this one; the topic object itself is stored in its own
     * table.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @SerializedName("topic")
    private JsonTopic topic;
    @DatabaseField
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    @DatabaseField
    @SerializedName("ext_desc")
    private String extDesc;
    @DatabaseField
    @SerializedName("is_following")
    private String isFollow;
    /**
     * Counts start at "0" so a freshly built instance shows zero rather than null.
     */
    @DatabaseField
    @SerializedName("status_count")
    private String statusCount = "0";
    @DatabaseField
    @SerializedName("involved_count")
    private String involvedCount = "0";
    @DatabaseField
    @SerializedName("follower_count")
    private String followerCount = "0";
    @DatabaseField
    @SerializedName("chosen_count")
    private String chosenCount = "0";
    @DatabaseField
    @SerializedName("hot_count")
    private String hotCount = "0";
    @DatabaseField
    @SerializedName("timeline_count")
    private String timelineCount = "0";
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @SerializedName("host_info")
    private JsonUser hostInfo;

    /**
     * No-argument constructor, which ORMLite needs to build rows it reads back.
     */
    public JsonTopicext() {
        super();
    }

    /**
     * Passes the JSON to JsonDataObject's constructor, which may throw JsonInitException.
     */
    public JsonTopicext(JSONObject jsonObject) throws JsonInitException {
        super(jsonObject);
    }

    public String getChosenCount() {
        return chosenCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getExtDesc() {
        return extDesc;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public JsonUser getHostInfo() {
        return hostInfo;
    }

    public String getHotCount() {
        return hotCount;
    }

    public String getInvolvedCount() {
        return involvedCount;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getStatusCount() {
        return statusCount;
    }

    public String getTimelineCount() {
        return timelineCount;
    }

    public JsonTopic getTopic() {
        return topic;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) throws JsonInitException {
        // A new empty topic is always created, so getTopic() is non-null after this call even when
        // the "topic" key is missing or not an object.
        topic = new JsonTopic();
        if (jsonObject.optJSONObject("topic") != null) {
            topic.initFromJsonObject(jsonObject.optJSONObject("topic"));
        }
        // optString yields "" for a missing key. Example: with no "status_count" key, statusCount
        // changes from its default "0" to "".
        coverImageUrl = jsonObject.optString("cover_image_url");
        extDesc = jsonObject.optString("ext_desc");
        isFollow = jsonObject.optString("is_following");
        statusCount = jsonObject.optString("status_count");
        involvedCount = jsonObject.optString("involved_count");
        followerCount = jsonObject.optString("follower_count");
        // hotCount and timelineCount are not read here, so they keep their earlier values, which
        // is "0" on a new instance.
        chosenCount = jsonObject.optString("chosen_count");
        // As with topic, hostInfo is always replaced by a fresh JsonUser, which is filled only
        // when "host_info" is an object.
        hostInfo = new JsonUser();
        if (jsonObject.optJSONObject("host_info") != null) {
            hostInfo.initFromJsonObject(jsonObject.optJSONObject("host_info"));
        }

        // Returns this same instance so the call can be chained or used as a JsonDataObject.
        return this;
    }

    public void setChosenCount(String chosenCount) {
        this.chosenCount = chosenCount;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setExtDesc(String extDesc) {
        this.extDesc = extDesc;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    /**
     * Setters replace values without checks; a null count set here stays null.
     */
    public void setHostInfo(JsonUser hostInfo) {
        this.hostInfo = hostInfo;
    }

    public void setHotCount(String hotCount) {
        this.hotCount = hotCount;
    }

    public void setInvolvedCount(String involvedCount) {
        this.involvedCount = involvedCount;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setStatusCount(String statusCount) {
        this.statusCount = statusCount;
    }

    public void setTimelineCount(String timelineCount) {
        this.timelineCount = timelineCount;
    }

    public void setTopic(JsonTopic topic) {
        this.topic = topic;
    }
}
