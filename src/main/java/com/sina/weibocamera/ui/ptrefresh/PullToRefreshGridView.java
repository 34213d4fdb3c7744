package com.sina.weibocamera.ui.ptrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that refreshes when pulled down at its top and asks for more when its last rows come
 * into view.
 */
public class PullToRefreshGridView extends BasePullToRefresh<GridView> {

    private PullToRefreshListView.OnLoadMoreListener mLoadMoreListener;
    private int mLoadMoreThreshold;
    private boolean mLoadingMore;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        gridView.setId(android.R.id.list);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadMoreListener != null && !mLoadingMore && !isRefreshing() && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - mLoadMoreThreshold) {
                    mLoadingMore = true;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
        return gridView;
    }

    @Override
    public LoadingLayout createLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
                                             String refreshingLabel, TypedArray attrs, LoadingType loadingType) {
        return new PullToRefreshHeader(context, mode, releaseLabel, pullLabel, refreshingLabel, attrs, loadingType);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView gridView = getRefreshableView();
        if (gridView.getChildCount() == 0) {
            return true;
        }
        View first = gridView.getChildAt(0);
        return gridView.getFirstVisiblePosition() == 0 && first.getTop() >= gridView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gridView = getRefreshableView();
        int count = gridView.getCount();
        if (count == 0 || gridView.getChildCount() == 0) {
            return true;
        }
        View last = gridView.getChildAt(gridView.getChildCount() - 1);
        return gridView.getLastVisiblePosition() == count - 1
                && last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
    }

    /**
     * Calls listener once the last threshold items are in view, then not again until
     * onRefreshComplete.
     */
    public void setOnLoadMoreListener(int threshold, PullToRefreshListView.OnLoadMoreListener listener) {
        mLoadMoreThreshold = threshold;
        mLoadMoreListener = listener;
    }

    public void onRefreshComplete() {
        refreshComplete();
        mLoadingMore = false;
    }
}
