package com.sina.weibocamera.common.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext; // 上下文对象
    protected List<T> mData; // 要显示的数据

    /**
     * Instantiates a new base list adapter.
     *
     * @param context the context
     */
    public BaseListAdapter(Context context) {
        // mData is set once from createList; the mutators below change its contents but never
        // replace the list.
        mContext = context;
        mData = createList();
    }

    /**
     * Adds the item.
     *
     * @param position the position
     * @param obj      the obj
     */
    public void addItem(int position, T obj) {
        // Null items are ignored, so the list never holds null through this path.
        if (obj == null || mData == null) {
            return;
        }
        mData.add(position, obj);
        notifyDataSetChanged();
    }

    /**
     * Adds the item.
     *
     * @param obj the obj
     */
    public void addItem(T obj) {
        if (obj == null || mData == null) {
            return;
        }
        mData.add(obj);
        notifyDataSetChanged();
    }

    /**
     * Adds the list.
     *
     * @param data the data
     */
    public void addList(List<T> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Only empties the list; it does not call notifyDataSetChanged.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
    }

    /**
     * 子类可以重载提供适当的存储结构
     *
     * @return
     */
    protected List<T> createList() {
        return new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * 原始数据的大小
     */
    public int getDataSize() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Past the end returns null instead of throwing; subclasses use that null to detect the
        // footer slot.
        if (mData == null || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position equal to the size is the extra footer row, so it gets id 0.
        if (mData == null || position == mData.size()) {
            return 0;
        }
        return position;
    }

    /**
     * Gets the list.
     *
     * @return the list
     */
    public List<T> getList() {
        return mData;
    }

    public void remove(int position) {
        if (mData != null && mData.size() > position) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the item.
     *
     * @param obj the obj
     */
    public void removeItem(T obj) {
        if (obj == null || mData == null) {
            return;
        }
        // Only the first equal element is removed, and the list is refreshed only if something was
        // removed.
        if (mData.remove(obj)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the list.
     *
     * @param data the data
     */
    public void removeList(List<T> data) {
        if (data != null && mData != null) {
            if (mData.removeAll(data)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the list.
     *
     * @param data the data
     */
    public void setList(List<T> data) {
        if (data != null) {
            // Replaces the contents in place, so the reference getList returned earlier sees the
            // new data.
            if (mData.size() > 0) {
                mData.clear();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
