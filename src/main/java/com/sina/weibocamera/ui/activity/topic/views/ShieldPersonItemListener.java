package com.sina.weibocamera.ui.activity.topic.views;

/**
 * Told when the shield button of a row in the shielded-user list is tapped.
 */
public interface ShieldPersonItemListener {

    void onShieldClick(int position);
}
