/*
 * Profile reply holding one user and that user's feed items, which getList returns.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DProfile extends BResponse implements Serializable {
    public JsonUser user;
    /**
     * Starts empty, so getList returns non-null unless the field is set to null.
     */
    public ArrayList<JsonFeed> statuses = new ArrayList<>();

    @Override
    public List<?> getList() {
        return statuses;
    }
}
