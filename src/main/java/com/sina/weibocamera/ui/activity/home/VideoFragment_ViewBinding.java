/*
 * Looks up three required views inside a given root view by resource id and assigns them to a
 * VideoFragment's fields, then clears those fields again on unbind. The constructor must run
 * before unbind, and unbind may be called only once per binding instance.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;
import com.sina.weibocamera.ui.view.wbviewpager.WBVerticalViewPager;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    this.target = target;

    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_home_vertical_recycler, "field 'mVerticalRecycler'", WBVerticalViewPager.class);
  }

  @Override
  public void unbind() {
    VideoFragment target = this.target;
    // A second unbind finds target already nulled and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoHomeDanmuBtn = null;
    target.mRefreshLayout = null;
    target.mVerticalRecycler = null;
  }
}
