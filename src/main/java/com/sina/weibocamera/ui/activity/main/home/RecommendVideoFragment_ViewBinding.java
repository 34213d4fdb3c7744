/*
 * Finds the eight views that RecommendVideoFragment declares by id and assigns them to its fields,
 * each lookup failing if its view is missing. The fragment's vertical pager, list recycler,
 * refresh layout, masks, bottom bar, danmu button and guide view all depend on this step. unbind
 * sets the same eight fields back to null and can run only once.
 */
package com.sina.weibocamera.ui.activity.main.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class RecommendVideoFragment_ViewBinding implements Unbinder {
  private RecommendVideoFragment target;

  /**
   * Views come from source, the root inflated for the fragment, so every id here must exist in
   * that layout.
   */
  public RecommendVideoFragment_ViewBinding(RecommendVideoFragment target, View source) {
    this.target = target;

    target.mFullRecycler = Utils.findRequiredViewAsType(source, R.id.video_home_vertical_recycler, "field 'mFullRecycler'", VerticalViewPager.class);
    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    target.mListRecycler = Utils.findRequiredViewAsType(source, R.id.recommend_recycler, "field 'mListRecycler'", RecyclerViewEx.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // findRequiredView is used where the field is a plain View, so no cast check is made.
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mListMaskTop = Utils.findRequiredView(source, R.id.list_mask_top, "field 'mListMaskTop'");
    target.mListMaskBottom = Utils.findRequiredView(source, R.id.list_mask_bottom, "field 'mListMaskBottom'");
    target.mDoubleClickGuideView = Utils.findRequiredViewAsType(source, R.id.double_click_guide, "field 'mDoubleClickGuideView'", DoubleClickGuideView.class);
  }

  @Override
  public void unbind() {
    RecommendVideoFragment target = this.target;
    // target is set to null on the first unbind, so calling unbind again throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFullRecycler = null;
    target.mVideoHomeDanmuBtn = null;
    target.mListRecycler = null;
    target.mRefreshLayout = null;
    target.mBottomBar = null;
    target.mListMaskTop = null;
    target.mListMaskBottom = null;
    target.mDoubleClickGuideView = null;
  }
}
