package com.sina.weibocamera.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A tap on an item of the older recycler adapters: the item's holder and position, and the data
 * the adapter hands along (may be null).
 */
public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder, int position, Object data);
}
