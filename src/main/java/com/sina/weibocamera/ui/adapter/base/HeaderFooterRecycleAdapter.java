/*
 * Wraps a list adapter so that one optional header view sits at position 0 and one optional footer
 * view sits at the last position, with the data items between them. The public entry points
 * convert between adapter positions and data indices using the header count. getItemViewType and
 * onBindViewHolder subtract it; addItem, addList and removeItem add it before notifying. The
 * header and footer are never passed to the subclass's onBindHolder.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Example with a header, two items and a footer: getItemCount is 4, position 0 is the header,
 * positions 1 and 2 are data indices 0 and 1, and position 3 is the footer.
 */
public abstract class HeaderFooterRecycleAdapter<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM_VIEW = 1000;
    private static final int TYPE_HEADER_VIEW = 1001;
    private static final int TYPE_FOOTER_VIEW = 1002;

    private View mHeaderView = null;
    private View mFooterView = null;

    public HeaderFooterRecycleAdapter(Context context) {
        super(context);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public int getFooterViewCount() {
        return mFooterView != null ? 1 : 0;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public int getHeaderViewCount() {
        return mHeaderView != null ? 1 : 0;
    }

    /**
     * Receives a data index, not an adapter position. Overrides must not return 1001 or 1002,
     * because onCreateViewHolder routes those values to the header and footer views.
     */
    public int getItemType(int position) {
        return TYPE_ITEM_VIEW;
    }

    public boolean isHeader(int position) {
        return mHeaderView != null && position == 0;
    }

    /**
     * Depends on getItemCount, so the footer's position moves as data changes; with a footer and
     * no data, the footer is at position 0.
     */
    public boolean isFooter(int position) {
        int lastIndex = getItemCount() - 1;
        return mFooterView != null && position == lastIndex;
    }

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent,
                                                  int viewType);

    /**
     * Adding or removing the header or footer shifts every position, hence a full
     * notifyDataSetChanged.
     */
    public void removeFooterView() {
        this.mFooterView = null;
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        mHeaderView = null;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.mFooterView = footerView;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getDataSize() + getHeaderViewCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER_VIEW : isFooter(position) ? TYPE_FOOTER_VIEW : getItemType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_HEADER_VIEW:
                viewHolder = new ViewHolder(mHeaderView);
                break;
            case TYPE_FOOTER_VIEW:
                viewHolder = new ViewHolder(mFooterView);
                break;
            default:
                viewHolder = onCreateHolder(group, viewType);
        }
        return viewHolder;
    }

    @Override
    public void addItem(T item) {
        // Does nothing while mData is null, unlike addList, which creates the list. Example with a
        // header and three items: the new item gets data index 3 and is notified at position 4.
        if (item != null && mData != null) {
            mData.add(item);
            notifyItemInserted(mData.size() - 1 + getHeaderViewCount());
        }
    }

    @Override
    public void addList(List<T> items) {
        if (items != null) {
            if (mData == null) {
                mData = createList();
            }
            int start = mData.size();
            mData.addAll(items);
            int end = mData.size();
            notifyItemRangeInserted(start + getHeaderViewCount(), end - start);
        }
    }

    @Override
    public void removeItem(T item) {
        if (item != null && mData != null) {
            // The index is read before removal; indexOf and remove both act on the first equal
            // element, so the notified position matches. An item that is not found is not
            // notified.
            int position = mData.indexOf(item);
            if (mData.remove(item)) {
                notifyItemRemoved(position + getHeaderViewCount());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView
                    .getLayoutParams();
            // On a staggered grid the header and footer span every column; other layout managers
            // are left alone here.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                params.setFullSpan(true);
            }
            return;
        }

        int contentPosition = position - getHeaderViewCount();
        onBindHolder(holder, contentPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
