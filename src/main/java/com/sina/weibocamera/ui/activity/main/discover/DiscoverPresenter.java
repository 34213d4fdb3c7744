/*
 * Fetches discover pages from the API for the discover view, passing 6 as the count argument on
 * every request. Each call records the current time and runs the request on an IO thread, with
 * results delivered on the main thread. It then filters each topic's feeds against that time,
 * removes topics left with none, and calls the view's matching finish method. Errors go first to
 * the view's onLoadFailed, with the default handling as fallback. The view reference is dropped
 * when its lifecycle reports destroy.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.response.DiscoverResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.utils.FeedActions;

import java.util.List;

public class DiscoverPresenter implements DiscoverContract.Presenter {

    private DiscoverContract.DiscoverView view;

    public DiscoverPresenter(DiscoverContract.DiscoverView view) {
        // With a null view, no lifecycle observer is added.
        if (view != null) {
            this.view = view;
            this.view.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        // Runs when the observed lifecycle ends, releasing the view so the presenter no longer
        // holds it.
        view = null;
    }

    @Override
    public void refresh() {
        // Captured before the request starts, so feeds are filtered against the time of the
        // request rather than the time the response arrives.
        final long timestamp = System.currentTimeMillis();
        // A refresh always restarts from cursor "-1", whatever cursor the view holds.
        ApiProvider.getService().getDiscoverList("-1", 6)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<DiscoverResponse>(view) {
                    @Override
                    protected void onSuccess(DiscoverResponse data) {
                        filterStatuses(data, timestamp);
                        view.onRefreshFinish(data);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Short-circuit: the view is asked first, and the default error display
                        // runs only when the view returns false.
                        return view.onLoadFailed(e, true) ||
                                super.showError(e);
                    }
                });
    }

    @Override
    public void loadMore(String cursor) {
        final long timestamp = System.currentTimeMillis();
        ApiProvider.getService().getDiscoverList(cursor, 6)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<DiscoverResponse>(view) {
                    @Override
                    protected void onSuccess(DiscoverResponse data) {
                        filterStatuses(data, timestamp);
                        view.onLoadMoreFinish(data);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        return view.onLoadFailed(e, false) ||
                                super.showError(e);
                    }
                });
    }

    private void filterStatuses(DiscoverResponse response, long time) {
        if (response != null && ListUtils.isNotEmpty(response.topics)) {
            List<TopicResponse> topics = response.topics;
            // Walks backwards so that remove(i) never shifts an unvisited element. With topics A,
            // B and C, where B is emptied, i=1 removes B and i=0 still reaches A.
            for (int i = topics.size() - 1; i >= 0; i--) {
                List<Feed> statuses = topics.get(i).statuses;
                FeedActions.filterFeeds(statuses, time);
                // A topic whose feed list is null or empty after filtering is removed, so the view
                // receives only topics that still have feeds.
                if (!ListUtils.isNotEmpty(statuses)) {
                    topics.remove(i);
                }
            }
        }
    }
}
