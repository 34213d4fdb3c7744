package com.sina.weibocamera.ui.activity.topic;

import com.sina.weibocamera.ui.activity.topic.views.ShieldPersonItemListener;

/**
 * A row's shield button opens the bottom dialog of the shielded-user screen.
 */
class ShieldItemClickListener implements ShieldPersonItemListener {

    private final ShieldPersonActivity activity;

    ShieldItemClickListener(ShieldPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShieldClick(int position) {
        activity.showBottomDialog();
    }
}
