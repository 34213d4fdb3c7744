/*
 * Callback receiving a tapped filter row's holder, position and payload.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.support.v7.widget.RecyclerView;

public interface OnFilterItemListener {
    public void onItemClick(RecyclerView.ViewHolder vh, int position, Object object);
}
