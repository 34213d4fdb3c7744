/*
 * A POST request with an empty body that sets or clears the like of one feed for a
 * DiscoverRecommendPicsItem, then updates that item's button, like flag and count. The new count
 * comes from the number already on screen, not from the server's answer.
 */
package com.sina.weibocamera.ui.view.discover;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.controller.api.request.StringRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.utils.speeder.ToastUtils;

/**
 * Likes or unlikes a picture of the grid. The item's button and count follow once the server
 * accepts; the button takes taps again either way.
 */
class LikeRequestTask extends StringRequest {

    private final DiscoverRecommendPicsItem mItem;
    private final boolean mLike;
    private final JsonFeed mFeed;

    LikeRequestTask(DiscoverRecommendPicsItem item, String url, boolean like, JsonFeed feed) {
        super(METHOD_POST, url, "");
        mItem = item;
        mLike = like;
        mFeed = feed;
    }

    @Override
    protected void onSuccess(ApiResponse<String> response) {
        // Re-enabled before the success check, so a refused request also frees the button that
        // LikeClickListener disabled on the tap.
        mItem.mLikeBtn.setEnabled(true);
        if (!response.isSuccess()) {
            ToastUtils.showShortTextToast(response.msg);
            return;
        }
        // The count on screen moves by one: "12" after a like gives 13. An unlike of "0" gives -1,
        // which the max below turns into 0.
        int count = NumberUtil2.parseInt(mItem.mLikeNum.getText().toString()) + (mLike ? 1 : -1);
        mItem.isLiked = mLike;
        mItem.updateLikeBackground();
        mItem.mLikeNum.setText(String.valueOf(Math.max(count, 0)));
    }

    @Override
    protected void onFailure(Exception e) {
        mItem.mLikeBtn.setEnabled(true);
        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
    }
}
