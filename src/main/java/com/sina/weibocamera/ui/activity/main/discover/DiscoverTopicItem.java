/*
 * Renders one discover topic row: a title bar with the topic name and total count, above a
 * horizontal strip of its videos that can end in a "more" tile. bindView builds the strip's
 * adapter and layout and sizes the tiles, and bindItem refills that same adapter for the topic it
 * is given. Tapping a video opens the video list at that position, while tapping the title or the
 * more tile opens the topic page.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.topic.TopicVideoItem;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

/**
 * Description:  发现页Item
 *
 */

public class DiscoverTopicItem implements AdapterItem<TopicResponse> {

    private BaseRecyclerCommonAdapter<Feed> videoAdapter;
    private Activity activity;
    /**
     * Footer tile created in bindView and reused by every bindItem call, which only adds it or
     * removes it.
     */
    private View moreView;
    @BindView(R.id.discover_recycler_view)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.discover_topic_layout)
    RelativeLayout mTopicTitleLayout;
    @BindView(R.id.discover_topic)
    TextView mTopicName;
    @BindView(R.id.discover_topic_count)
    TextView mTopicCount;

    public DiscoverTopicItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_discover_topic;
    }

    @Override
    public void bindView(View rootView, ItemCreator<TopicResponse> creator) {
        ButterKnife.bind(this, rootView);
        int screenWidth = ScreenUtil.getScreenWidth();
        // The tile width fits three and a half tiles across the screen after subtracting 6dp. For
        // example, a 1080px screen at density 3 gives (1080 - 18) / 3.5 = 303px, and the height is
        // 303 * 1.33, truncated to 402px.
        int videoWidth = (int) ((screenWidth - DensityUtil.dpToPx(6.0F)) / 3.5f);
        int videoHeight = (int) (videoWidth * 1.33F);
        videoAdapter = new BaseRecyclerCommonAdapter<Feed>(mRecyclerView, false) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new TopicVideoItem(videoWidth, videoHeight);
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        manager.setInitialPrefetchItemCount(4);
        // With no LayoutTransition, child views are added and removed without animation when the
        // strip's content is swapped.
        mRecyclerView.setLayoutTransition(null);
        mRecyclerView.setFocusableInTouchMode(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(DensityUtil.dpToPx(2.0F)));
        mRecyclerView.setAdapter(videoAdapter);

        moreView = LayoutUtils.inflate4(rootView.getContext(), R.layout.item_discover_more);
        // The more tile is 76dp wide and exactly as tall as a video tile, so it lines up with the
        // strip.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.dpToPx(76.0F), videoHeight);
        moreView.setLayoutParams(layoutParams);
    }

    @Override
    public void bindItem(TopicResponse model, int position) {
        // A null model or topic leaves the row showing whatever it was last bound to.
        if (model != null && model.topic != null) {
            mTopicTitleLayout.setOnClickListener((v) -> TopicActivity.launch(activity, model.topic));
            mTopicName.setText(model.topic.name);
            mTopicCount.setText(String.valueOf(model.topic.total));
            // Resets the horizontal scroll, because a reused row may still be scrolled from the
            // topic it showed before.
            mRecyclerView.scrollToPosition(0);
            if (ListUtils.isNotEmpty(model.statuses)) {
                videoAdapter.setList(model.statuses);
                // The more tile appears only when the topic total exceeds 6. containsFooter keeps
                // a rebind from adding the tile twice.
                if (model.topic.total > 6) {
                    if (!videoAdapter.containsFooter(moreView)) {
                        videoAdapter.addFooter(moreView);
                    }
                } else {
                    videoAdapter.removeFooter(moreView);
                }
            } else {
                // With no statuses, the strip is emptied, footer included, so no videos from an
                // earlier binding remain.
                videoAdapter.removeFooter(moreView);
                videoAdapter.clear();
            }

            mRecyclerView.setOnItemClickListener((itemView, pos, id) -> {
                // pos includes header rows, so it is shifted to a data index. For example, with
                // one header, pos 3 gives realPos 2, the third video. Positions past the data fall
                // through to the footer check.
                int realPos = pos - videoAdapter.getHeaderCount();
                if (realPos >= 0 && realPos < videoAdapter.getDataSize()) {
                    // The video list opens at realPos within the strip's current list, together
                    // with the topic's cursor and tid.
                    VideoListActivity.launch(activity, videoAdapter.getList(), model.cursor,
                            VideoListActivity.KEY_FROM_TOPIC, realPos, model.topic.tid);
                } else if (videoAdapter.isFooter(pos)) {
                    TopicActivity.launch(activity, model.topic);
                }
            });
        }
    }
}
