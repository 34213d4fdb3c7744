/*
 * Looks up the fragment's danmu button, refresh layout and vertical pager by id in the source
 * view, requiring each to exist with the right type. unbind sets those fields back to null.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class AttentionVideoFragment_ViewBinding implements Unbinder {
  private AttentionVideoFragment target;

  /**
   * Keeps the target so that unbind can clear the same fragment later.
   */
  public AttentionVideoFragment_ViewBinding(AttentionVideoFragment target, View source) {
    this.target = target;

    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_home_vertical_recycler, "field 'mVerticalRecycler'", VerticalViewPager.class);
  }

  @Override
  public void unbind() {
    AttentionVideoFragment target = this.target;
    // target is cleared first, so a second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoHomeDanmuBtn = null;
    target.mRefreshLayout = null;
    target.mVerticalRecycler = null;
  }
}
