package com.sina.weibocamera.ui.activity.topic;

import android.view.View;

/**
 * The shield button of one row: hands the row's position to the adapter's item listener.
 */
class ShieldTextClickListener implements View.OnClickListener {

    private final ShieldPersonAdapter adapter;
    private final int position;

    ShieldTextClickListener(ShieldPersonAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onShieldClick(position);
        }
    }
}
