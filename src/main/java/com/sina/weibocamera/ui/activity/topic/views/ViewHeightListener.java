package com.sina.weibocamera.ui.activity.topic.views;

/**
 * Told the height a topic header view takes once it is laid out.
 */
public interface ViewHeightListener {

    void onHeightChanged(int height);
}
