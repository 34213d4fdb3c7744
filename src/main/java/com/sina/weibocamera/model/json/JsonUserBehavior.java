/*
 * Records one user action for later reporting and stores it as a row of json_user_behavior. Each
 * new object gets a random UUID as its key and the current time in milliseconds, both fixed at
 * construction, so two recorded actions do not share a row and the time marks when the object was
 * made, not when it was saved.
 */
package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

/**
 * One user action kept for the statistics report: event, page, picture and post.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "json_user_behavior")
public class JsonUserBehavior implements Serializable {

    /**
     * There is no setter; ORMLite overwrites this generated value with the stored one when it
     * reads a row back.
     */
    @DatabaseField(id = true)
    private String id = UUID.randomUUID().toString();
    @DatabaseField
    private String uid;
    @DatabaseField
    private String event_id;
    @DatabaseField
    private String page_id;
    @DatabaseField
    private String pid;
    @DatabaseField
    private String mid;
    @DatabaseField
    private String feed_log_type;
    @DatabaseField
    private long time = System.currentTimeMillis();

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFeed_log_type() {
        return feed_log_type;
    }

    public void setFeed_log_type(String feed_log_type) {
        this.feed_log_type = feed_log_type;
    }

    public long getTime() {
        return time;
    }
}
