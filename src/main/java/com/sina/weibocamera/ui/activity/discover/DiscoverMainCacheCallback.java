package com.sina.weibocamera.ui.activity.discover;

import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.model.json.discover.JsonDiscoverSectionType;

import java.util.ArrayList;

/**
 * Shows the cached first page of discover cards.
 */
class DiscoverMainCacheCallback implements CacheCallback<ArrayList<JsonDiscoverSectionType>> {

    private final DiscoverMainActivity mActivity;

    DiscoverMainCacheCallback(DiscoverMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSuccess(ArrayList<JsonDiscoverSectionType> sections) {
        if (sections == null) {
            return;
        }
        for (JsonDiscoverSectionType section : sections) {
            mActivity.bindSection(section, "1");
        }
        mActivity.refreshAdapter();
    }

    @Override
    public void onError(Exception e) {
    }
}
