/*
 * Shows the discover tab: a pull-to-refresh vertical list of topics, each drawn by
 * DiscoverTopicItem, with a search bar above it. Refresh and paging requests go to
 * DiscoverPresenter, which calls back onRefreshFinish, onLoadMoreFinish or onLoadFailed. The
 * fragment keeps the cursor from the last non-empty result and feeds it into the next load-more.
 * The error view covers the list only while the adapter holds nothing. Tab taps arrive over the
 * event bus and trigger a reload when they are for this tab.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.NestedRecyclerView;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.model.response.DiscoverResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.ui.activity.search.SearchActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverFragment extends BaseFragment implements OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, DiscoverContract.DiscoverView {

    private DiscoverContract.Presenter mPresenter;

    private BaseRecyclerCommonAdapter<TopicResponse> mAdapter;
    @BindView(R.id.recycler_view)
    NestedRecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    /**
     * Starts as "-1", the same cursor refresh sends, and is replaced by the cursor of each
     * non-empty response.
     */
    private String mNextCursor = "-1";

    public DiscoverFragment() {
        mPageId = "30000134";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void initView(View view) {
        view.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0,
                getResources().getDimensionPixelSize(R.dimen.main_bottom_height));

        // Binding must happen before anything below touches the views. The unbinder is stored in
        // the base class field.
        mUnbinder = ButterKnife.bind(this, view);
        // Created before the onRefresh call at the end of this method, which depends on it. The
        // presenter attaches itself to this view's lifecycle.
        mPresenter = new DiscoverPresenter(this);
        mRefreshLayout.setOnRefreshListener(this);
        // Tapping the error view retries with a full refresh.
        mErrorView.setOnClickListener(v -> onRefresh());

        mAdapter = new BaseRecyclerCommonAdapter<TopicResponse>(mRecyclerView) {
            @Override
            public AdapterItem<TopicResponse> createItem(Object type) {
                return new DiscoverTopicItem(mActivity);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // Registered only after the views and presenter exist, and undone in onDestroyView so tab
        // events stop reaching a destroyed view.
        EventBusUtils.registerSafely(this);
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregisterSafely(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on by hand because this also runs from initView, the error view
        // and tab taps, not only from a pull gesture.
        mRefreshLayout.setRefreshing(true);
        mPresenter.refresh();
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadMore(mNextCursor);
    }

    @Override
    public void onRefreshFinish(DiscoverResponse result) {
        mRefreshLayout.setRefreshing(false);
        // A null or empty result keeps any list already shown, and the empty state appears only if
        // nothing has been loaded yet.
        if (result == null || !ListUtils.isNotEmpty(result.topics)) {
            if (mAdapter.isEmpty()) {
                mErrorView.setState(ErrorView.STATE_EMPTY);
            }
        } else {
            mAdapter.setList(result.topics);
            mErrorView.setState(ErrorView.STATE_NONE);
            // The cursor advances only on a non-empty page, so the next load-more continues after
            // the last page that had topics.
            mNextCursor = result.cursor;
            mAdapter.setLoadMoreEnable(result.hasMore());
        }
    }

    @Override
    public void onLoadMoreFinish(DiscoverResponse result) {
        // Load-more state is cleared on every outcome so the adapter can start another load later.
        mAdapter.setLoadMoreComplete();
        if (result == null || !ListUtils.isNotEmpty(result.topics)) {
            // A null or empty page switches paging off and keeps the old cursor.
            mAdapter.setLoadMoreEnable(false);
            return;
        }
        mAdapter.addList(result.topics);
        mNextCursor = result.cursor;
        mAdapter.setLoadMoreEnable(result.hasMore());
    }

    @Override
    public boolean onLoadFailed(ApiException e, boolean isRefresh) {
        // For example, a failed refresh with topics already shown only stops the spinner and keeps
        // the old list; with an empty list it shows the error state.
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
            if (mAdapter.isEmpty()) {
                mErrorView.setState(ErrorView.STATE_ERROR);
            }
        } else {
            mAdapter.setLoadMoreComplete();
        }
        // Always false, so the presenter also runs the subscriber's default error display.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabClickEvent event) {
        // 1 is the DISCOVER entry's index in MainTab.
        if (event.index == 1) {
            onRefresh();
        }
    }

    @OnClick(R.id.discover_search_bar)
    public void onSearchClick(){
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("key_search_alluser", true);
        startActivity(intent);
    }
}
