/*
 * ButterKnife binding for RecommendVideoFragment that writes seven views from the source view into
 * the fragment's fields, requiring each id to exist. unbind clears target first and then nulls
 * each field, so calling it twice throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class RecommendVideoFragment_ViewBinding implements Unbinder {
    private RecommendVideoFragment target;

    public RecommendVideoFragment_ViewBinding(RecommendVideoFragment target, View source) {
        this.target = target;

        // Each typed lookup also checks the view's class, for example VerticalViewPager for
        // mFullRecycler.
        target.mFullRecycler = Utils.findRequiredViewAsType(source, R.id.video_home_vertical_recycler, "field 'mFullRecycler'", VerticalViewPager.class);
        target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
        target.mListRecycler = Utils.findRequiredViewAsType(source, R.id.recommend_recycler, "field 'mListRecycler'", RecyclerViewEx.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        // These three are bound as plain View, with no type check.
        target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
        target.mListMaskTop = Utils.findRequiredView(source, R.id.list_mask_top, "field 'mListMaskTop'");
        target.mListMaskBottom = Utils.findRequiredView(source, R.id.list_mask_bottom, "field 'mListMaskBottom'");
    }

    @Override
    public void unbind() {
        RecommendVideoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared in the same order they were bound.
        target.mFullRecycler = null;
        target.mVideoHomeDanmuBtn = null;
        target.mListRecycler = null;
        target.mRefreshLayout = null;
        target.mBottomBar = null;
        target.mListMaskTop = null;
        target.mListMaskBottom = null;
    }
}
