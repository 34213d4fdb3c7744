/*
 * A bare RecyclerView.ViewHolder subclass that only holds its item view.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
