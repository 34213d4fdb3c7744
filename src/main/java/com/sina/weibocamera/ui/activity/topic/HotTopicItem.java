/*
 * Renders one Topic row in the add-topic list. bindView binds the three TextViews from the row
 * view, then bindItem fills them with the topic's name, summary and total for each position shown.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.model.entity.Topic;

public class HotTopicItem implements AdapterItem<Topic> {

    @BindView(R.id.topic_title)
    TextView mTopicTitle;
    @BindView(R.id.topic_des)
    TextView mTopicDes;
    @BindView(R.id.video_count)
    TextView mVideoCount;

    @Override
    public int getLayoutRes() {
        return R.layout.item_topic_list;
    }

    @Override
    public void bindView(View root, ItemCreator<Topic> creator) {
        // Must run before bindItem, since the three TextView fields stay null until bound here.
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindItem(Topic item, int position) {
        // A null item leaves the views with whatever text they last held.
        if (item != null) {
            mTopicTitle.setText(item.name);
            mTopicDes.setText(item.summary);
            mVideoCount.setText(String.valueOf(item.total));
        }
    }
}
