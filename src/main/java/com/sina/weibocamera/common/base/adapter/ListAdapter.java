/*
 * Base class for list adapters that keep their rows in a list owned by the adapter, with
 * bounds-tolerant lookups for position, item and id. setItems copies a caller's list into that
 * list and asks the attached view to refresh; subclasses can swap the backing list type through
 * createList.
 */
package com.sina.weibocamera.common.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    /**
     * createList runs inside this constructor, before any subclass field initialisers, so an
     * override must not rely on subclass fields.
     */
    public ListAdapter(Context context) {
        this.context = context;
        items = createList();
    }

    /**
     * Ignores a null list, so the old rows stay; any other list replaces the contents. For
     * example, old rows [a, b] and setItems([c]) leave [c].
     */
    public void setItems(List<T> list) {
        if (null != list) {
            if (items.size() > 0) {
                items.clear();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public T getItem(int i) {
        // Positions at or past the end give null instead of an exception; a negative position
        // still reaches List.get.
        if (items == null || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Only the position exactly one past the end maps to 0; every other position is its own
        // id.
        if (items == null || i == items.size()) {
            return 0L;
        }
        return i;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    protected List<T> createList() {
        return new ArrayList<>();
    }
}
