/*
 * Persists, through ORMLite, one row of table link_feed_user that ties a feed to a user, together
 * with a seprateType string. The id is generated by the database on insert. feed and user are
 * stored as foreign keys and, because foreignAutoRefresh is set, are reloaded in full whenever a
 * row is read back.
 */
package com.sina.weibocamera.model.json.link;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;

@DatabaseTable(tableName = "link_feed_user")
public class LinkFeedUser implements Serializable {
    private static final long serialVersionUID = 0L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonFeed feed;

    @DatabaseField
    private String seprateType;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private JsonUser user;

    public JsonFeed getFeed() {
        return feed;
    }

    public String getSeprateType() {
        return seprateType;
    }

    public JsonUser getUser() {
        return user;
    }

    public void setFeed(JsonFeed feed) {
        this.feed = feed;
    }

    public void setSeprateType(String seprateType) {
        this.seprateType = seprateType;
    }

    public void setUser(JsonUser user) {
        this.user = user;
    }
}
