/*
 * Assigns the four view fields of AttentionVideoFragment from views found by id under the given
 * root, and clears them on unbind.
 */
package com.sina.weibocamera.ui.activity.main.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class AttentionVideoFragment_ViewBinding implements Unbinder {
  private AttentionVideoFragment target;

  /**
   * findRequiredViewAsType throws if an id is missing or its view has another type; the field
   * description names the field in that failure.
   */
  public AttentionVideoFragment_ViewBinding(AttentionVideoFragment target, View source) {
    this.target = target;

    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_home_vertical_recycler, "field 'mVerticalRecycler'", VerticalViewPager.class);
    target.mDoubleClickGuideView = Utils.findRequiredViewAsType(source, R.id.double_click_guide, "field 'mDoubleClickGuideView'", DoubleClickGuideView.class);
  }

  @Override
  public void unbind() {
    AttentionVideoFragment target = this.target;
    // unbind works once: it nulls the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoHomeDanmuBtn = null;
    target.mRefreshLayout = null;
    target.mVerticalRecycler = null;
    target.mDoubleClickGuideView = null;
  }
}
