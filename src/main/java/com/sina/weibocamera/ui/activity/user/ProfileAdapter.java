/*
 * Lays out profile feeds as a grid of three per list row, with an optional header row at position
 * 0. getCount turns the item count into rows, so with 7 feeds, more enabled and a header it gives
 * ceil(7/3)=3, +1=4, +1=5. getItemView returns the header for row 0 and hands every other row,
 * without the header offset, to the subclass.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sina.weibocamera.common.base.adapter.BaseLoadMoreAdapter;
import com.sina.weibocamera.model.entity.Feed;

public abstract class ProfileAdapter extends BaseLoadMoreAdapter<Feed> {
    protected static final int COLUMN = 3;
    private View mHeader;
    /**
     * -1 until setCursor is called; it is only held for callers and not used by this class.
     */
    private long mCursor = -1;

    public ProfileAdapter(Context context, AbsListView listView) {
        super(context, listView, COLUMN);
    }

    public void addHeader(View header) {
        mHeader = header;
    }

    @Override
    public int getCount() {
        int count = (int) Math.ceil((mData != null ? mData.size() : 0) * 1.0 / COLUMN);
        if (mMoreEnable) {
            ++count;
        }
        if (mHeader != null) {
            return count + 1;
        }
        return count;
    }

    public long getCursor() {
        return mCursor;
    }

    /**
     * Receives a row index that already excludes the header; subclasses render the feeds of that
     * row.
     */
    protected abstract View getItem(int position, View view, ViewGroup parent);

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        if (mHeader != null && position == 0) {
            return mHeader;
        }
        // 有头部时，列表行号需要去掉头部所占的一行
        return getItem(mHeader != null ? position - 1 : position, view, parent);
    }

    public void setCursor(long cursor) {
        mCursor = cursor;
    }
}
