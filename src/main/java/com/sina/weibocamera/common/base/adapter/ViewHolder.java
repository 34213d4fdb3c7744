/*
 * Plain RecyclerView.ViewHolder that only wraps an item view, adding no state.
 */
package com.sina.weibocamera.common.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

}
