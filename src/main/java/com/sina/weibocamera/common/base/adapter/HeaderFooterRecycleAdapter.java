/*
 * Keeps three lists (headers, data, footers) and lays them out in that order as adapter positions.
 * View types carry the index: header i is TYPE_HEADER - i and footer j is TYPE_FOOTER - j, and
 * onCreateViewHolder decodes them back to the view. Data rows get their types, holders and binding
 * from the subclass, through data positions with the header count subtracted. Every mutator except
 * clear calls notifyDataSetChanged.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a data list with header views before the data and footer views after
 * it. Positions given to getItem, addItem and removeItem are data positions; isHeader and
 * isFooter take adapter positions. In a grid, headers and footers fill a whole row.
 */
public abstract class HeaderFooterRecycleAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Example: the header at index 2 gets -1002 and decodes as -1000 - (-1002) = 2.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    /**
     * getList returns this list itself, so changes made through it skip notification.
     */
    protected List<T> mData = new ArrayList<>();
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    public abstract int getDataViewType(int dataPosition);

    public abstract ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

    public abstract void onBindHolder(ViewHolder holder, int position);

    //region Data
    public T getItem(int position) {
        // An out-of-range position yields null rather than an exception.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getList() {
        return mData;
    }

    public int getDataSize() {
        return mData.size();
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public void setList(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Notifies even for null input, which leaves the list empty.
        notifyDataSetChanged();
    }

    public void addList(List<T> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        if (item != null) {
            mData.add(item);
            notifyDataSetChanged();
        }
    }

    public void addItem(int position, T item) {
        if (item != null) {
            // List.add throws for a position past the data size.
            mData.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the data without notifying.
     */
    public void clear() {
        // The caller must notify the adapter afterwards, or RecyclerView keeps the old row count.
        mData.clear();
    }
    //endregion

    //region Headers and footers
    public void addHeader(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public void removeHeaders() {
        mHeaders.clear();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    /**
     * Adapter position of the first data item.
     */
    public int getFirstDataPosition() {
        return mHeaders.size();
    }

    public void addFooter(View view) {
        mFooters.add(view);
        notifyDataSetChanged();
    }

    public void removeFooter(View view) {
        if (mFooters.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public boolean containsFooter(View view) {
        return mFooters.contains(view);
    }

    protected List<View> getFooters() {
        return mFooters;
    }

    public boolean isHeader(int position) {
        return position < mHeaders.size();
    }

    public boolean isFooter(int position) {
        // Every position past the data counts as a footer, including any extra row a subclass
        // appends.
        return position >= mHeaders.size() + mData.size();
    }
    //endregion

    @Override
    public int getItemCount() {
        return mHeaders.size() + mData.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER - position;
        }
        if (isFooter(position)) {
            // Example: with 1 header and 5 items, position 7 is footer 1 and gets -2001.
            return TYPE_FOOTER - (position - mHeaders.size() - mData.size());
        }
        return getDataViewType(position - mHeaders.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer types are checked first, because they are also at or below TYPE_HEADER.
        if (viewType <= TYPE_FOOTER) {
            return wrap(mFooters.get(TYPE_FOOTER - viewType));
        }
        if (viewType <= TYPE_HEADER) {
            return wrap(mHeaders.get(TYPE_HEADER - viewType));
        }
        return onCreateDataHolder(parent, viewType);
    }

    protected ViewHolder wrap(View view) {
        // A header or footer view is reused whenever RecyclerView creates a new holder for it, so
        // it is detached from any earlier parent first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            // Kept layout params are used as set; only views without any get full width and
            // wrap-content height.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header and footer views are never rebound; they show whatever their owner set.
        if (!isHeader(position) && !isFooter(position)) {
            onBindHolder(holder, position - mHeaders.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // Installed only when the layout manager is already a GridLayoutManager at attach
            // time.
            grid.setSpanSizeLookup(new HeaderSpanSizeLookup(this, grid.getSpanCount()));
        }
    }
}
