/*
 * Lets the user pick a topic from a paged server list and hands its name back to the caller as the
 * "key_result_name" extra with RESULT_OK. onCreate builds the list and loads the first page with
 * cursor "-1". Pull-to-refresh and taps on the error view also restart from "-1", while onLoadMore
 * passes the cursor saved from the last non-empty response. The getData callback replaces the list
 * for a first page and appends for later pages. updateEmpty then picks the error view's state from
 * whether the adapter is empty and whether the network is up.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.response.TopicListResponse;

/**
 * 添加话题
 */

public class AddTopicActivity extends BaseRecycleActivity {

    private BaseRecyclerCommonAdapter<Topic> mAdapter;
    /**
     * Cursor saved from the last non-empty page and read only by onLoadMore; "-1" is the value
     * getData treats as a first-page request.
     */
    private String mCursor = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_topic);

        initListView();
        // A retry from the error view starts over from the first page and shows the loading state
        // until the callback replaces it.
        mErrorView.setOnClickListener(v -> {
            mErrorView.setState(ErrorView.STATE_LOADING);
            getData("-1");
        });

        mErrorView.setState(ErrorView.STATE_LOADING);
        getData("-1");
    }

    @Override
    public String getPageId() {
        return "10000680";
    }

    private void initListView() {
        // Inflated against mRecyclerView without attaching, so it gets the parent's layout params
        // while the adapter owns where it sits.
        View header = LayoutUtils.inflate(this, R.layout.vw_add_topic_header, mRecyclerView, false);

        // Every row, whatever its view type, is rendered by HotTopicItem.
        mAdapter = new BaseRecyclerCommonAdapter<Topic>(mRecyclerView) {
            @Override
            public AdapterItem<Topic> createItem(Object type) {
                return new HotTopicItem();
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        mAdapter.addHeader(header);

        mRecyclerView.setAdapter(mAdapter);
        // Positions include the header, so the header count is subtracted to get a data index.
        // With one header, position 1 gives pos 0, the first topic. The range check ignores taps
        // on the header or on anything past the data.
        mRecyclerView.setOnItemClickListener((parent, position, view1) -> {
            int pos = position - mAdapter.getHeaderCount();
            if (pos >= 0 && pos < mAdapter.getDataSize()) {
                Topic topic = mAdapter.getItem(pos);
                if (topic != null) {
                    Intent intent = new Intent();
                    intent.putExtra("key_result_name", topic.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Asks for 20 topics after the given cursor, works on the IO scheduler and delivers on the
     * main thread. The same cursor argument later decides whether the page replaces or extends the
     * list.
     */
    private void getData(String cursor) {
        ApiProvider.getService()
                .getTopicList(cursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<TopicListResponse>(this) {
                    @Override
                    protected void onSuccess(TopicListResponse response) {
                        mRefreshLayout.setRefreshing(false);
                        mErrorView.setState(ErrorView.STATE_NONE);
                        mAdapter.setLoadMoreComplete();
                        if (null != response && ListUtils.isNotEmpty(response.topics)) {
                            // hasMore alone decides whether load-more fires again. The cursor is
                            // only advanced for non-empty pages, so an empty page keeps the
                            // previous one.
                            mAdapter.setLoadMoreEnable(response.hasMore());
                            mCursor = response.cursor;
                            // Tests this call's own argument, not mCursor, which was just
                            // overwritten by the response.
                            if ("-1".equals(cursor)) {
                                mAdapter.setList(response.topics);
                            } else {
                                mAdapter.addList(response.topics);
                            }
                            updateEmpty(false);
                        } else {
                            // An empty first page clears stale rows, so a refresh that returns
                            // nothing ends in the empty state.
                            if ("-1".equals(cursor)) {
                                if (!mAdapter.isEmpty()) {
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                updateEmpty(false);
                            } else {
                                // An empty later page only stops paging; rows already shown stay.
                                mAdapter.setLoadMoreEnable(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public boolean showError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        updateEmpty(!NetworkUtils.isNetworkAvailable(AddTopicActivity.this));
                        return super.showError(e);
                    }
                });
    }


    /**
     * With no network a toast shows, and an empty list gets state 1 instead of state 3. A
     * non-empty list always gets state 0.
     */
    private void updateEmpty(boolean networkError) {
        if (networkError) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
        if (mAdapter.isEmpty()) {
            if (networkError) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            } else {
                mErrorView.setState(ErrorView.STATE_EMPTY);
            }
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
        }
    }


    @Override
    public void onLoadMore() {
        // Continues from the cursor of the last non-empty page.
        getData(mCursor);
    }

    @Override
    public void onRefresh() {

        // Restarting from "-1" makes the success branch replace the list instead of appending.
        getData("-1");
    }
}
