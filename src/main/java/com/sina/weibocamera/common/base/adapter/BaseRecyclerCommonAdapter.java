/*
 * Adds a load-more footer and typed rows on top of the header/footer adapter. Each data item's
 * type object from getItemType is mapped to an int view type. onCreateDataHolder turns that int
 * back into the type object and asks createItem for an AdapterItem, which is stored as the row's
 * tag so onBindHolder can find it. The footer's look follows three flags: loading, then enabled,
 * then ended. loadMore sets the loading flag and calls the listener, and setLoadMoreComplete
 * clears it.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.common.R;

/**
 * Recycler adapter whose rows are AdapterItems made by createItem for each item type, with
 * headers, footers and a load-more footer. The footer asks the listener for more data when the
 * list is scrolled to its end (or when it is tapped), until setLoadMoreComplete; it shows the
 * end-of-list row once setLoadMoreEnable(false).
 */
public abstract class BaseRecyclerCommonAdapter<T> extends HeaderFooterRecycleAdapter<T> implements ItemCreator<T> {
    /**
     * Lies below the parent's footer range, so the parent would read it as a footer.
     * onCreateViewHolder must therefore catch it before calling super.
     */
    private static final int TYPE_LOAD_MORE = -3000;

    private final RecyclerView mRecyclerView;
    private final boolean mMoreEnable;
    /**
     * mTypeIds gives each type object an int id, and mTypes maps the id back, because RecyclerView
     * passes only the int when creating a holder.
     */
    private final ObjectIdMap mTypeIds = new ObjectIdMap();
    private final SparseArray<Object> mTypes = new SparseArray<>();

    private LoadViewHolder mLoadViewHolder;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * False by default, so nothing loads until setLoadMoreEnable(true) is called.
     */
    private boolean mLoadMoreEnable;
    private boolean mAutoLoadEnable = true;
    private boolean mIsLoadingMore;
    private boolean mLoadMoreVisible = true;

    public BaseRecyclerCommonAdapter(RecyclerView recyclerView) {
        this(recyclerView, true);
    }

    /**
     * moreEnable false leaves out the load-more footer.
     */
    public BaseRecyclerCommonAdapter(RecyclerView recyclerView, boolean moreEnable) {
        mRecyclerView = recyclerView;
        mMoreEnable = moreEnable;
        if (moreEnable) {
            // Auto-loading is wired only when the footer exists at all.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    // A load fires only when the scroll comes to rest with the last row visible,
                    // not on every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mAutoLoadEnable && isLastVisible()) {
                        loadMore();
                    }
                }
            });
        }
    }

    public T getConvertedData(T data, Object type) {
        return data;
    }

    /**
     * Items of equal type share one kind of AdapterItem; by default all items are of one type.
     */
    public Object getItemType(T data) {
        return -1;
    }

    @Override
    public int getDataViewType(int dataPosition) {
        Object type = getItemType(getItem(dataPosition));
        int id = mTypeIds.getId(type);
        // Recorded on every lookup, so the type is known before a holder of that id is requested.
        mTypes.put(id, type);
        return id;
    }

    @Override
    public ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        AdapterItem<T> item = createItem(mTypes.get(viewType));
        View root = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        // bindView runs once per holder; later binds reuse the tagged AdapterItem and call only
        // bindItem.
        root.setTag(R.id.tag_item, item);
        item.bindView(root, this);
        return new ViewHolder(root);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindHolder(ViewHolder holder, int position) {
        AdapterItem<T> item = (AdapterItem<T>) holder.itemView.getTag(R.id.tag_item);
        // A holder without the tag is left unbound.
        if (item != null) {
            T data = getItem(position);
            item.bindItem(getConvertedData(data, getItemType(data)), position);
        }
    }

    //region Load more
    private boolean hasLoadFooter() {
        // No footer is shown for an empty list, even when load-more is on.
        return mMoreEnable && mLoadMoreVisible && !isEmpty();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasLoadFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the very last position, after the parent's headers, data and footers.
        if (hasLoadFooter() && position == getItemCount() - 1) {
            return TYPE_LOAD_MORE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            mLoadViewHolder = new LoadViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vw_load_more, parent, false));
            mLoadViewHolder.mLoadLayout.setOnClickListener(v -> loadMore());
            return mLoadViewHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Identity check against the last created load holder; binding it only refreshes its
        // state.
        if (holder == mLoadViewHolder) {
            updateLoadView();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private boolean isLastVisible() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest is used.
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        // Example: 21 rows need the last visible position to be at least 20. An unknown layout
        // manager leaves -1, which succeeds only when there are no rows.
        return last >= getItemCount() - 1;
    }

    private void loadMore() {
        // Skipped while a load is running, when disabled, with no listener, or with no data.
        if (mLoadMoreEnable && !mIsLoadingMore && mOnLoadMoreListener != null && !isEmpty()) {
            // The flag is set before the listener is called, so a second trigger during the call
            // does not load again.
            mIsLoadingMore = true;
            updateLoadView();
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void updateLoadView() {
        if (mLoadViewHolder == null) {
            return;
        }
        if (mIsLoadingMore) {
            mLoadViewHolder.showLoading();
        } else if (mLoadMoreEnable) {
            mLoadViewHolder.showLoadMore();
        } else {
            mLoadViewHolder.showLoadEnd();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        updateLoadView();
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    public void setLoadMoreComplete() {
        mIsLoadingMore = false;
        updateLoadView();
    }

    public void setLoadMoreVisibility(int visibility) {
        mLoadMoreVisible = visibility == View.VISIBLE;
        // A full refresh, because the footer row appears or disappears and every later position
        // shifts.
        notifyDataSetChanged();
    }
    //endregion
}
