/*
 * Abstract base for the video list pages that HomeFragment switches between: each must supply
 * getCurrentData and updateDanmuBtn, receives pull-to-refresh callbacks, and always reports an
 * error view.
 */
package com.sina.weibocamera.ui.activity.home;

import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.model.entity.Feed;

public abstract class BaseVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public abstract Feed getCurrentData();

    public abstract void updateDanmuBtn();

    @Override
    protected boolean hasErrorView() {
        return true;
    }
}
