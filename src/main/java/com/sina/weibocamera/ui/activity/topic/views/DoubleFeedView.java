/*
 * Lays out one list row holding two feed items side by side, plus an optional empty header view
 * above them. Views are inflated and looked up once in initView, after which bindFeeds fills both
 * items and attaches click listeners, and setEmptyViewShow toggles the header.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.view.discover.DiscoverRecommendPicsItem;
import com.sina.weibocamera.utils.ApiConstants;

import java.util.ArrayList;

public class DoubleFeedView extends LinearLayout {

    private DiscoverRecommendPicsItem leftItem;
    /**
     * 双列Feed项目的右项目,没有右侧数据时隐藏
     */
    private DiscoverRecommendPicsItem rightItem;

    private View emptyView;

    public DoubleFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DoubleFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DoubleFeedView(Context context, JsonFeed leftFeed, JsonFeed rightFeed) {
        super(context);
        initView(context);
        // bindFeeds needs the item views, so it runs only after initView has found them.
        bindFeeds(leftFeed, rightFeed);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.topic_listview_item, this);
        emptyView = (View) findViewById(R.id.head_empty_view);
        leftItem = (DiscoverRecommendPicsItem) findViewById(R.id.item1);
        rightItem = (DiscoverRecommendPicsItem) findViewById(R.id.item2);
    }

    public void bindFeeds(JsonFeed leftFeed, JsonFeed rightFeed) {
        // A null left feed leaves the left item with whatever feed and listener it had before; a
        // null right feed hides the right item and drops its listener, so a half-filled row shows
        // only one column.
        if (leftFeed != null) {
            leftItem.setFeed(leftFeed);
            leftItem.setOnClickListener(new LeftFeedClickListener(this, leftFeed));
        }
        if (rightFeed != null) {
            rightItem.setFeed(rightFeed);
            rightItem.setVisibility(View.VISIBLE);
            rightItem.setOnClickListener(new RightFeedClickListener(this, rightFeed));
        } else {
            rightItem.setVisibility(View.GONE);
            rightItem.setOnClickListener(null);
        }
    }

    String statusUrl = ApiConstants.BASE_URL + "/topic/statuses";

    ArrayList<JsonFeed> feeds;

    Bundle extras;

    public void setFeedData(ArrayList<JsonFeed> feeds, Bundle bundle) {
        this.feeds = feeds;
        this.extras = bundle;
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden header takes no space in the row.
     */
    public void setEmptyViewShow(boolean flag) {
        if (flag) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
