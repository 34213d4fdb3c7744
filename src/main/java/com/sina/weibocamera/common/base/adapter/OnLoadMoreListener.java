/*
 * Single callback for a list to ask for the next page of data.
 */
package com.sina.weibocamera.common.base.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
