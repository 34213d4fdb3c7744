package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.controller.api.request.ApiRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.discover.JsonDiscoverRecommendPics;
import com.sina.weibocamera.model.json.feed.JsonFeed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a tab's recommended pictures. Mode "1" replaces the grid and is kept in the cache
 * under the tab's key; mode "2" appends the next page.
 */
class RecommendPicsRequest extends ApiRequest<JsonDiscoverRecommendPics> {

    private final DiscoverRecommendPicsActivity mActivity;
    private final String mMode;

    RecommendPicsRequest(DiscoverRecommendPicsActivity activity, String url, String mode) {
        super(url);
        mActivity = activity;
        mMode = mode;
    }

    @Override
    protected JsonDiscoverRecommendPics parseResponse(String json, JSONObject response) throws JSONException {
        try {
            return (JsonDiscoverRecommendPics) new JsonDiscoverRecommendPics().initFromJsonObject(response);
        } catch (JsonInitException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(ApiResponse<JsonDiscoverRecommendPics> response) {
        mActivity.picsContainer.onRefreshComplete();
        JsonDiscoverRecommendPics page = response.data;
        if (page == null) {
            return;
        }
        if ("1".equals(mMode) || mActivity.feeds == null) {
            mActivity.feeds = new ArrayList<>();
        }
        if (page.getStatuses() != null) {
            mActivity.feeds.addAll(page.getStatuses());
        }
        if ("1".equals(mMode)) {
            DataCache.getInstance().put(mActivity.cacheKey, new ArrayList<>(mActivity.feeds));
        }
        mActivity.sinceId = page.getSince_id();
        show(mActivity);
    }

    @Override
    protected void onFailure(Exception e) {
        mActivity.picsContainer.onRefreshComplete();
        if (mActivity.feeds == null || mActivity.feeds.isEmpty()) {
            mActivity.noDataView.setEmptyText(mActivity.getString(R.string.network_connect_fail),
                    mActivity.getString(R.string.click_retry));
            mActivity.noDataView.setLoading(false);
        }
    }

    /**
     * The grid shows the activity's feeds, or the empty background when there are none.
     */
    static void show(DiscoverRecommendPicsActivity activity) {
        activity.adapter.setFeeds(activity.feeds);
        activity.adapter.notifyDataSetChanged();
        boolean empty = activity.feeds == null || activity.feeds.isEmpty();
        activity.picsContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            activity.noDataView.setEmptyText(activity.getString(R.string.discover_recommened_pics_title_name), "");
            activity.noDataView.setLoading(false);
        }
    }
}
