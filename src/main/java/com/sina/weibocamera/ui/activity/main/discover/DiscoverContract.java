/*
 * Defines the discover tab's view–presenter contract. The presenter fetches either a fresh first
 * page or the page after a cursor, and reports each result or failure back to the view.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import com.sina.weibocamera.common.base.mvp.BasePresenter;
import com.sina.weibocamera.common.base.mvp.LifecyclePresenter;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.model.response.DiscoverResponse;

public interface DiscoverContract {
    interface DiscoverView extends LifecyclePresenter {

        void onRefreshFinish(DiscoverResponse result);

        void onLoadMoreFinish(DiscoverResponse result);

        /**
         * Returning true marks the failure as handled, and false lets the default error display
         * run. isRefresh separates first-page failures from next-page failures.
         */
        boolean onLoadFailed(ApiException e, boolean isRefresh);

    }

    interface Presenter extends BasePresenter {
        void refresh();

        void loadMore(String cursor);
    }
}
