package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;

/**
 * Opens the topic of a discover row and reports the row's rank.
 */
class TopicEnterClickListener implements View.OnClickListener {

    private final DiscoverMainActivity.TopicAdapter.TopicViewHolder mHolder;
    private final int mPosition;

    TopicEnterClickListener(DiscoverMainActivity.TopicAdapter.TopicViewHolder holder, int position) {
        mHolder = holder;
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        mHolder.reportTopicClick(mPosition);
        TopicActivity.launch(v.getContext(), NumberUtil2.parseInt(mHolder.topicId));
    }
}
