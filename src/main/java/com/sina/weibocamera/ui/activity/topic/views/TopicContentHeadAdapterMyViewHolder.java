/*
 * Holds the views of one avatar cell, looked up once by id when the cell is created, so each
 * binding only sets their content.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;

class TopicContentHeadAdapterMyViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView text;
    View emptyView;
    LinearLayout moreLayout;
    ImageView levelImg;
    RelativeLayout imageLayout;
    /**
     * Back-reference to the adapter that created this holder.
     */
    final TopicContentHeadAdapter headAdapter;

    public TopicContentHeadAdapterMyViewHolder(TopicContentHeadAdapter headAdapter, View view) {
        super(view);
        this.headAdapter=headAdapter;
        image = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.name_text);
        emptyView = view.findViewById(R.id.empty_view);
        moreLayout = (LinearLayout) view.findViewById(R.id.more_layout);
        levelImg = (ImageView) view.findViewById(R.id.level_image);
        imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
    }
}
