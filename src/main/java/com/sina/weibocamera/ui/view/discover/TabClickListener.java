package com.sina.weibocamera.ui.view.discover;

import android.view.View;

/**
 * A tap on a tab selects it and tells the tab view's listener.
 */
class TabClickListener implements View.OnClickListener {

    private final DiscoverTabView mTabView;
    private final int mIndex;

    TabClickListener(DiscoverTabView tabView, int index) {
        mTabView = tabView;
        mIndex = index;
    }

    @Override
    public void onClick(View v) {
        mTabView.setCurrentItem(mIndex);
        if (mTabView.tabListener != null) {
            mTabView.tabListener.onTabChoose(mIndex);
        }
    }
}
