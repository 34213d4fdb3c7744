/*
 * Shows a row of two feed cells plus a header spacer whose visibility callers toggle. setFeeds
 * binds each JsonFeed to its DiscoverRecommendPicsItem. It also keeps the second cell's visibility
 * and click listener in step with whether a second feed exists. The three-argument constructor
 * inflates and binds in one step, while the XML constructors leave binding to a later setFeeds
 * call. setFeedList only stores a list and extras in package-private fields.
 */
package com.sina.weibocamera.ui.view.topic;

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
    ArrayList<JsonFeed> feedList;
    Bundle extras;
    JsonFeed firstFeed;
    JsonFeed secondFeed;
    String statusesUrl = ApiConstants.BASE_URL + "/topic/statuses";
    private View emptyView;
    private DiscoverRecommendPicsItem firstItem;
    private DiscoverRecommendPicsItem secondItem;

    public DoubleFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DoubleFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DoubleFeedView(Context context, JsonFeed first, JsonFeed second) {
        super(context);
        initView(context);
        setFeeds(first, second);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.topic_listview_item, this);
        emptyView = view.findViewById(R.id.head_empty_view);
        firstItem = (DiscoverRecommendPicsItem) view.findViewById(R.id.item1);
        secondItem = (DiscoverRecommendPicsItem) view.findViewById(R.id.item2);
        firstItem.setOnClickListener(new FirstItemClickListener(this));
        secondItem.setOnClickListener(new SecondItemClickListener(this));
    }

    /**
     * A null first feed leaves the previously bound first cell and firstFeed untouched. A null
     * second feed clears secondFeed and blanks the second cell.
     */
    public void setFeeds(JsonFeed first, JsonFeed second){
        if(first!=null){
            firstFeed = first;
            firstItem.bindFeed(firstFeed);
        }
        if(second!=null){
            secondFeed = second;
            secondItem.bindFeed(secondFeed);
            secondItem.setVisibility(VISIBLE);
            // The listener is reattached here because the null branch removes it. Without this, a
            // row that goes from one feed back to two would ignore taps on its second cell.
            secondItem.setOnClickListener(new SecondItemClickListener(this));
        }else{
            secondFeed = null;
            // INVISIBLE, unlike GONE, keeps the cell's layout space in the row. Dropping the
            // listener stops taps on the blank slot.
            secondItem.setVisibility(INVISIBLE);
            secondItem.setOnClickListener(null);
        }
    }

    public void setFeedList(ArrayList<JsonFeed> list, Bundle extras){
        feedList = list;
        this.extras = extras;
    }

    public void setEmptyViewShow(boolean emptyViewShow){
        if(emptyViewShow){
            emptyView.setVisibility(VISIBLE);
        }else{
            emptyView.setVisibility(GONE);
        }
    }
}
