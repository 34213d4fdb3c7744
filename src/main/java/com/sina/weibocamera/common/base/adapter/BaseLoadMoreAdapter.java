/*
 * Adds a footer row to the list adapter that shows load-more progress or an end marker, and starts
 * paging. With a list view, the adapter becomes that view's scroll listener and records in
 * onScroll whether the last row is visible. When scrolling goes idle it may start a load through
 * OnLoadMoreListener, and a click on the footer does the same. The caller reports results with
 * setLoadMoreComplete and setLoadMoreEnable, which update the footer held in mLoadViewHolder.
 * Until getView has built the footer, these calls change only flags.
 */
package com.sina.weibocamera.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.utils.ImageLoaderHelper;
import com.sina.weibocamera.common.utils.UIHelper;

/**
 * 封装有加载更多的对象
 */
public abstract class BaseLoadMoreAdapter<T> extends BaseListAdapter<T> implements
        OnScrollListener {
    /**
     * Whether more data can be loaded; until it is set, no load starts and clicks on the footer
     * are ignored.
     */
    private boolean mLoadMoreEnable = false; // 是否有加载更多
    // 如果视图没有去刷新(notifyDataSetChanged),会一直调用getView，不用去把View去保存为成员变量
    private LoadViewHolder mLoadViewHolder;
    /**
     * Blocks a second load while one is running. setLoading(true) sets it, and only
     * setLoading(false) through setLoadMoreComplete clears it.
     */
    private boolean mIsLoadingMore = false; // 是否正在加载更多
    private boolean mAutoLoadEnable = true; // 是否自动加载更多
    private OnScrollListener mScrollListener;

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True when the latest onScroll reached the bottom of the list. It is read when scrolling goes
     * idle to decide whether to load automatically.
     */
    private boolean mScrollLoadEnable = false;
    /**
     * 是否显示云端数据更多控件
     */
    protected boolean mMoreEnable = true;
    /**
     * Number of data items per row. getView multiplies the row position by it to find the first
     * item of that row.
     */
    private int mLineCount = 1;
    /**
     * Null with the context-only constructor, yet changeListener and the footer branch of getView
     * call methods on it.
     */
    protected AbsListView mListView;

    /**
     * @param context
     * @param view    列表视图
     */
    public BaseLoadMoreAdapter(Context context, AbsListView view) {
        this(context, view, 1);
    }

    public BaseLoadMoreAdapter(Context context, AbsListView view, int count) {
        super(context);
        mMoreEnable = true;
        mLineCount = count;
        mListView = view;
        // This replaces any scroll listener already on the list. Other listeners must be added
        // through setOnScrollListener so this adapter forwards events to them.
        mListView.setOnScrollListener(this);
    }

    public BaseLoadMoreAdapter(Context context) {
        super(context);
        // Without a list view there is no scroll source, so the footer row is off and getCount
        // reports only the data size.
        mMoreEnable = false;
    }

    private void setLoading(boolean loading) {
        // Acts only on a real state change and only after the footer view exists. A running load
        // is cleared even after load-more was turned off.
        if ((mLoadMoreEnable || !loading) && mLoadViewHolder != null && mIsLoadingMore != loading) {
            mIsLoadingMore = loading;
            if (mIsLoadingMore) {
                mLoadViewHolder.startLoadMore();
            } else {
                mLoadViewHolder.stopLoadMore();
            }
        }
    }

    /**
     * 将自己设置为ListView的滚动监听，主要用于更改了原来的监听器，变回自己的时候
     */
    public void changeListener() {
        mListView.setOnScrollListener(this);
    }

    /**
     * Adds one row for the footer when it is enabled, so 10 items give 11. Null data gives 0, with
     * no footer row.
     */
    public int getCount() {
        int count = 0;
        if (mData != null) {
            count = mData.size();
            if (mMoreEnable) {
                count++;
            }
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        // Returns null for the footer position and for any out-of-range index. getView relies on
        // this to recognise the footer row.
        if (mData == null || position >= mData.size() || position < 0) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position == mData.size()) {
            return 0;
        }
        return position;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * 最后一项为加载更多视图,其余由getItemView创建
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Picks the footer when the row's first item is missing and the row is the last one.
        // Example with 10 items, mLineCount 1 and the footer on: getCount is 11, so position 10
        // has getItem(10) null and 10 >= 10.
        if (mMoreEnable && getItem(mLineCount * position) == null && position >= getCount() - 1) {
            // A new footer view and holder are built on every call and replace the previous
            // holder. Later state calls therefore act on the newest footer.
            view = UIHelper.inflate(mContext, R.layout.vw_load_more);
            mLoadViewHolder = new LoadViewHolder(view);
            // Manual trigger. It is ignored while a load runs, when paging is off, or when no
            // listener is set.
            mLoadViewHolder.mLoadLayout.setOnClickListener(v -> {
                if (mIsLoadingMore || !mLoadMoreEnable || mOnLoadMoreListener == null) {
                    return;
                }
                setLoading(true);
                mOnLoadMoreListener.onLoadMore();
            });
            // Hidden when there is no data or when the first row is the first visible one.
            // Otherwise it shows the load-more state, or the end marker once paging is off.
            if (isEmpty()) {
                mLoadViewHolder.hide();
            } else if (mListView.getFirstVisiblePosition() == 0) {
                mLoadViewHolder.hide();
            } else if (mLoadMoreEnable) {
                mLoadViewHolder.showLoadMore();
            } else {
                mLoadViewHolder.showLoadEnd();
            }
            view = mLoadViewHolder.mLayout;
        } else {
            view = getItemView(position, convertView, parent);
        }
        return view;
    }

    public boolean isEmpty() {
        return mData == null || mData.isEmpty();
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: first visible 5, 6 visible and 11 in total gives 11 >= 11, so the bottom is
        // reached.
        mScrollLoadEnable = firstVisibleItem + visibleItemCount >= totalItemCount;
        // 有外部scroll监听才调用
        if (mScrollListener != null) {
            mScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ImageLoaderHelper.onListScrollStateChanged(scrollState);

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 停止滚动
            // An automatic load needs the bottom reached, paging and auto mode on, no running load
            // and a listener. The outer listener still gets the event afterwards.
            if (mScrollLoadEnable && mLoadMoreEnable && mAutoLoadEnable && !mIsLoadingMore
                    && mOnLoadMoreListener != null) {
                setLoading(true);
                mOnLoadMoreListener.onLoadMore();
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * true:每次滚动到底都会显示请求更多(如果有);
     * false:需要点击加载更多按钮才会去加载数据
     *
     * @param enabled <br>
     */
    public void setAutoLoadEnable(boolean enabled) {
        // Stores true only if paging is already on. Call setLoadMoreEnable(true) first, or this
        // stores false.
        mAutoLoadEnable = mLoadMoreEnable && enabled;
    }

    /**
     * 加载完成
     */
    public void setLoadMoreComplete() {
        setLoading(false);
    }

    public void setLoadMoreEnable(boolean hasLoadMore) {
        mLoadMoreEnable = hasLoadMore;
        // Before the footer exists only the flag changes. getView reads the flag when it builds
        // the footer.
        if (mLoadViewHolder != null) {
            if (mLoadMoreEnable) {
                mLoadViewHolder.show();
            } else {
                mLoadViewHolder.hide();
            }
        }
    }

    /**
     * Any value other than VISIBLE hides the footer. The refresh runs only once a footer exists.
     */
    public void setLoadMoreVisibility(int visibility) {
        if (mLoadViewHolder != null) {
            if (visibility == View.VISIBLE) {
                mLoadViewHolder.show();
            } else {
                mLoadViewHolder.hide();
            }
            notifyDataSetChanged();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

    /**
     * 设置外部的滚动监听，由本适配器转发滚动事件
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }
}
