/*
 * Base for home video tabs: a BaseFragment with an error view that receives swipe-refresh
 * callbacks, redraws its danmaku button and exposes the feed currently shown.
 */
package com.sina.weibocamera.ui.activity.main.home;

import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.model.entity.Feed;

public abstract class BaseVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected boolean hasErrorView() {
        return true;
    }

    public abstract void updateDanmuBtn();

    public abstract Feed getCurrentData();
}
