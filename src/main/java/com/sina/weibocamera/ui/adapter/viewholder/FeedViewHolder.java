/*
 * Holds the child views of one feed item and fills them from a JsonFeed. The constructor looks
 * each child up once by id, and update then writes the status header, picture, title text and the
 * comment and like labels into those views, hiding the location row every time.
 */
package com.sina.weibocamera.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.view.feed.FeedItemLikeListView;
import com.sina.weibocamera.ui.view.feed.FeedItemPrePicView;
import com.sina.weibocamera.ui.view.feed.UserHeaderView;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    public UserHeaderView headerView;
    public FeedItemPrePicView picView;
    public View locationView;
    public TextView locationText;
    public TextView contentView;
    public View likeBtn;
    public ImageView likeIcon;
    public TextView likeText;
    public View commentBtn;
    public FeedItemLikeListView likeListView;
    public ImageView mMoreBtn;
    public View mShadowDivider;

    public TextView commentText;

    /**
     * Each lookup runs once per holder; an id missing from the item layout leaves its field null.
     */
    public FeedViewHolder(View itemView) {
        super(itemView);
        headerView = (UserHeaderView) itemView.findViewById(R.id.feed_header);
        picView = (FeedItemPrePicView) itemView.findViewById(R.id.feed_pic);
        locationView = itemView.findViewById(R.id.feed_location);
        locationText = (TextView) itemView.findViewById(R.id.feed_location_text);
        contentView = (TextView) itemView.findViewById(R.id.feed_content);
        likeBtn = itemView.findViewById(R.id.feed_btn_like);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_btn_icon);
        likeText = (TextView) itemView.findViewById(R.id.like_btn_text);
        mShadowDivider = itemView.findViewById(R.id.shadow_divider);
        commentText = (TextView) itemView.findViewById(R.id.feed_btn_comment_text);
        commentBtn = (View) itemView.findViewById(R.id.feed_btn_comment);
        mMoreBtn = (ImageView) itemView.findViewById(R.id.more_btn);
    }

    public void update(JsonFeed feed) {
        headerView.a(feed.getStatus());
        picView.a(feed.getStatus());
        // The title is wrapped in a SpannableString before being set on contentView.
        contentView.setText(new SpannableString(feed.getStatus().getTitle()));
        // The location row is hidden for every feed, whatever the status holds.
        locationView.setVisibility(View.GONE);

        // With three comments, the label reads "评论 3". When the list is null, the label shows
        // no count.
        if (feed.getComment_list() != null) {
            commentText.setText("评论 " + feed.getComment_list().size());
        } else {
            commentText.setText("评论");
        }

        // Built like the comment label: five likes give "赞 5", and a null list gives plain "赞".
        if (feed.getLike_list() != null) {
            likeText.setText("赞 " + feed.getLike_list().size());
        } else {
            likeText.setText("赞");
        }

    }
}
