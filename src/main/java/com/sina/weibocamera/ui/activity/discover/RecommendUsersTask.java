/*
 * Loads one page of recommended users for DiscoverRecommendUsersActivity and writes the result
 * straight into that activity's list, adapter and background view. parseResponse turns the JSON
 * into a JsonDiscoverTypeUsers; onSuccess merges it with the shown rows according to the mode and
 * stores the page's since id for the next request; onFailure shows a retry text only when no rows
 * are shown yet.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.api.request.ApiRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.exception.JsonInitException;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeRecommendUser;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTypeUsers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of recommended users. Mode "1" replaces the list; any other mode appends the next page.
 */
class RecommendUsersTask extends ApiRequest<JsonDiscoverTypeUsers> {

    private final DiscoverRecommendUsersActivity mActivity;
    private final String mMode;

    RecommendUsersTask(DiscoverRecommendUsersActivity activity, String url, String mode) {
        super(url);
        mActivity = activity;
        mMode = mode;
    }

    @Override
    protected JsonDiscoverTypeUsers parseResponse(String json, JSONObject response) throws JSONException {
        try {
            return (JsonDiscoverTypeUsers) new JsonDiscoverTypeUsers().initFromJsonObject(response);
        } catch (JsonInitException e) {
            // The parse error is rethrown as the JSONException this method declares, keeping its
            // message.
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    protected void onSuccess(ApiResponse<JsonDiscoverTypeUsers> response) {
        // Ends the pull-to-refresh state first, so it stops even when the page is null.
        mActivity.mUsersContainer.onRefreshComplete();
        JsonDiscoverTypeUsers page = response.data;
        if (page == null) {
            return;
        }
        List<JsonDiscoverTypeRecommendUser> users = new ArrayList<>();
        // Mode "1" starts from an empty list; otherwise, for example with 20 rows shown and a page
        // of 20, the adapter gets 40.
        if (!"1".equals(mMode)) {
            users.addAll(mActivity.adapter.users);
        }
        if (page.getUsers() != null) {
            users.addAll(page.getUsers());
        }
        // The since id is taken even from a page without users.
        mActivity.sinceId = page.getSince_id();
        mActivity.adapter.setUsers(users);
        mActivity.adapter.notifyDataSetChanged();
        boolean empty = users.isEmpty();
        mActivity.mUsersContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        mActivity.backgroundView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mActivity.backgroundView.setLoading(false);
    }

    @Override
    protected void onFailure(Exception e) {
        mActivity.mUsersContainer.onRefreshComplete();
        if (mActivity.adapter.users.isEmpty()) {
            mActivity.backgroundView.setEmptyText(mActivity.getString(R.string.network_connect_fail),
                    mActivity.getString(R.string.click_retry));
            mActivity.backgroundView.setLoading(false);
        }
    }
}
