/*
 * Shows a paged list of like notices, 20 per request, behind a cursor. onRefresh and onLoadMore
 * both end in getLikeList. When the request was sent with "-1", the response replaces the list;
 * otherwise it is appended. Each accepted response also stores the next cursor and turns load-more
 * on or off. A generation counter bumped by each refresh lets older responses be dropped, and
 * tapping a row that has a mid opens the video list for it.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Likes;
import com.sina.weibocamera.model.response.LikeListResponse;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

public class LikeMessageActivity extends BaseRecycleActivity {

    private BaseRecyclerCommonAdapter<Likes> mAdapter;
    /**
     * "-1" asks for the first page. After each accepted response, it holds the cursor the server
     * returned.
     */
    private String mCursor = "-1";
    /** Incremented on each refresh so responses to earlier requests can be ignored. */
    private int mRequestGeneration = 0;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LikeMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.like));

        mAdapter = new BaseRecyclerCommonAdapter<Likes>(mRecyclerView) {
            @Override
            public AdapterItem<Likes> createItem(Object type) {
                return new LikeListItem(LikeMessageActivity.this);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        // Load more stays off until a response reports that more pages exist.
        mAdapter.setLoadMoreEnable(false);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnItemClickListener((view, position, data) -> {
            // Ignores positions outside the loaded data.
            if (position < 0 || position >= mAdapter.getDataSize()) {
                return;
            }
            Likes item = mAdapter.getItem(position);
            // Rows without a mid do nothing when tapped.
            if (item.mid != null) {
                VideoListActivity.launch(LikeMessageActivity.this, mAdapter.getItem(position).mid);
            }
        });

        // Tapping the error or empty view retries from the first page.
        mErrorView.setEmptyMessage(R.string.like_no_data).setOnClickListener(v -> onRefresh());

        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (checkNetWork()) {
            mAdapter.setLoadMoreComplete();
            mRefreshLayout.setRefreshing(true);
            // Bumping the generation makes onSuccess drop any response to a request sent before
            // this refresh, including a pending load more.
            mRequestGeneration++;
            mCursor = "-1";
            getLikeList(mCursor);
        } else {
            showError();
        }
    }

    @Override
    public void onLoadMore() {
        if (checkNetWork()) {
            mRefreshLayout.setRefreshing(false);
            getLikeList(mCursor);
        } else {
            showError();
        }
    }

    private void getLikeList(String cursor) {
        // Captured now so onSuccess can tell whether a refresh happened while this request was in
        // flight. For example, a load more sent at generation 2 is ignored if a refresh has since
        // moved the counter to 3.
        final int generation = mRequestGeneration;
        ApiProvider.getService().getLikes(cursor, 20).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<LikeListResponse>(this) {
                    @Override
                    protected void onSuccess(LikeListResponse data) {
                        if (generation != mRequestGeneration) {
                            return;
                        }
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        mCursor = data.cursor;
                        mAdapter.setLoadMoreEnable(data.hasMore());
                        // Tests the cursor this request was sent with, not mCursor, which the line
                        // above has just overwritten.
                        if ("-1".equals(cursor)) {
                            mAdapter.setList(data.likes);
                        } else {
                            mAdapter.addList(data.likes);
                        }
                        // The empty view appears only when no likes are loaded after the merge.
                        if (mAdapter.isEmpty()) {
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                        } else {
                            mErrorView.setState(ErrorView.STATE_NONE);
                        }
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        LikeMessageActivity.this.showError();
                        return super.onFailed(e);
                    }
                });
    }

    /**
     * Stops both loading indicators and shows the empty state only if nothing is loaded, so a
     * failed or offline refresh keeps the rows already on screen.
     */
    private void showError() {
        mRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreComplete();
        if (mAdapter.isEmpty()) {
            mErrorView.setState(ErrorView.STATE_EMPTY);
        } else {
            mErrorView.setState(ErrorView.STATE_NONE);
        }
    }
}
