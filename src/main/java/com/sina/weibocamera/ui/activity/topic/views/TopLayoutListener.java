package com.sina.weibocamera.ui.activity.topic.views;

import android.view.ViewTreeObserver;

/**
 * Keeps the height of TopicHeadView's top layout after each layout pass and tells the header's
 * height listener when it changes.
 */
class TopLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final TopicHeadView mView;

    TopLayoutListener(TopicHeadView view) {
        mView = view;
    }

    @Override
    public void onGlobalLayout() {
        int height = mView.topLayout.getHeight();
        if (height != mView.layoutHeight) {
            mView.layoutHeight = height;
            if (mView.viewHeightListener != null) {
                mView.viewHeightListener.onHeightChanged(height);
            }
        }
    }
}
