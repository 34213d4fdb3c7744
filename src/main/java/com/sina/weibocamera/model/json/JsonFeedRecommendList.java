/*
 * Extends JsonFeed with a list of JsonFeedRecommend entries, so a block of recommendations can be
 * passed wherever a JsonFeed is accepted.
 */
package com.sina.weibocamera.model.json;

import com.sina.weibocamera.model.json.feed.JsonFeed;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class JsonFeedRecommendList extends JsonFeed {

    private ArrayList<JsonFeedRecommend> mFeedRecommends = new ArrayList<>();

    public ArrayList<JsonFeedRecommend> getFeedRecommends() {
        return mFeedRecommends;
    }

    public void setFeedRecommends(ArrayList<JsonFeedRecommend> feedRecommends) {
        mFeedRecommends = feedRecommends;
    }
}
