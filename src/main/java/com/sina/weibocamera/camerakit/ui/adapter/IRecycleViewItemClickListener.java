/*
 * Callback for a RecyclerView row click, given the holder, position and bound data.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;

public interface IRecycleViewItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object data);
}
