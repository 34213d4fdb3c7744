/*
 * A response whose list of feed items is exposed through getList, which returns null if the list
 * was never set.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.util.ArrayList;
import java.util.List;

public class DStatusList extends BResponse {
    public ArrayList<JsonFeed> list;

    @Override
    public List<?> getList() {
        return list;
    }
}
