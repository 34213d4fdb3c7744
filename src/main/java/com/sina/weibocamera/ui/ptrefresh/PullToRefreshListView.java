package com.sina.weibocamera.ui.ptrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sina.weibocamera.ui.view.EmptyView;

/**
 * A ListView that refreshes when pulled down at its top and asks for more when its last rows come
 * into view. Its first row is an empty header (no item, not selectable), which callers count before
 * their data. Its EmptyView, made from the same attributes, is the list's last footer.
 */
public class PullToRefreshListView extends BasePullToRefresh<ListView> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private EmptyView mEmptyView;
    private OnLoadMoreListener mLoadMoreListener;
    private int mLoadMoreThreshold;
    private boolean mLoadingMore;
    /** False once the last page is in: pulling up then loads nothing more. */
    public boolean hasNextPage = true;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.addHeaderView(new View(context), null, false);
        mEmptyView = EmptyView.create(context, attrs);
        listView.addFooterView(mEmptyView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Headers and footers (the empty view among them) are not items: an empty list
                // never asks for more.
                ListView listView = (ListView) view;
                int items = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
                if (mLoadMoreListener != null && !mLoadingMore && !isRefreshing() && items > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - mLoadMoreThreshold) {
                    mLoadingMore = true;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
        return listView;
    }

    @Override
    public LoadingLayout createLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
                                             String refreshingLabel, TypedArray attrs, LoadingType loadingType) {
        return new PullToRefreshHeader(context, mode, releaseLabel, pullLabel, refreshingLabel, attrs, loadingType);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (!hasNextPage) {
            return false;
        }
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0 || listView.getChildCount() == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return listView.getLastVisiblePosition() == count - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Calls listener once the last threshold rows are in view, then not again until
     * resetLoadMore or onRefreshComplete.
     */
    public void setOnLoadMoreListener(int threshold, OnLoadMoreListener listener) {
        mLoadMoreThreshold = threshold;
        mLoadMoreListener = listener;
    }

    public void resetLoadMore() {
        mLoadingMore = false;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    public void onRefreshComplete() {
        refreshComplete();
        resetLoadMore();
    }
}
