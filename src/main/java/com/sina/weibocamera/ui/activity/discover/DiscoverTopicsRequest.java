package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.controller.api.request.ApiRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.discover.JsonDiscoverSectionType;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the discover cards. Mode "1" is the first page: it replaces the topics and is kept
 * in the cache under the page's address, which the page shows when it starts offline. Mode "2"
 * appends the next page.
 */
class DiscoverTopicsRequest extends ApiRequest<JsonDiscoverTypeData> {

    private final DiscoverMainActivity mActivity;
    private final String mMode;

    DiscoverTopicsRequest(DiscoverMainActivity activity, String url, String body, String mode) {
        super(METHOD_GET, url, body);
        mActivity = activity;
        mMode = mode;
    }

    @Override
    protected JsonDiscoverTypeData parseResponse(String json, JSONObject response) throws JSONException {
        try {
            return (JsonDiscoverTypeData) new JsonDiscoverTypeData().initFromJsonObject(response);
        } catch (JsonInitException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(ApiResponse<JsonDiscoverTypeData> response) {
        mActivity.listView.onRefreshComplete();
        JsonDiscoverTypeData data = response.data;
        if (data == null || data.getCardList() == null) {
            return;
        }
        if ("1".equals(mMode)) {
            mActivity.topics.clear();
            DataCache.getInstance().put(mActivity.requestUrl, new ArrayList<>(data.getCardList()));
        }
        for (JsonDiscoverSectionType section : data.getCardList()) {
            mActivity.bindSection(section, mMode);
        }
        mActivity.sinceId = data.getSinceId();
        mActivity.refreshAdapter();
        mActivity.setBackgroundVisible(mActivity.topics.isEmpty());
    }

    @Override
    protected void onFailure(Exception e) {
        mActivity.listView.onRefreshComplete();
        if (mActivity.adapter.getCount() < 1) {
            mActivity.backgroundView.setEmptyText(mActivity.getString(R.string.network_connect_fail),
                    mActivity.getString(R.string.click_retry));
            mActivity.backgroundView.setLoading(false);
            mActivity.backgroundView.setVisibility(View.VISIBLE);
        }
    }
}
