/*
 * Inflates the feed-item comment-list layout into this RelativeLayout and keeps the LinearLayout
 * with id comments in commentContainer.
 */
package com.sina.weibocamera.ui.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;

public class FeedItemCommentListView extends RelativeLayout {
    private Context context;
    private LinearLayout commentContainer;

    public FeedItemCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.feed_item_comment_list, this);
        // The cast fails if the view with this id is not a LinearLayout, and the result is null if
        // the layout has no such id.
        commentContainer = (LinearLayout) findViewById(R.id.comments);
    }
}
