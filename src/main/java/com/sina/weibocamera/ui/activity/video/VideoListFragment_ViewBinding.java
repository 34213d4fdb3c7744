/*
 * Sets VideoListFragment's three view fields by looking up their ids in the given root view, and
 * unbind clears them. A second unbind call throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.video;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.DoubleClickGuideView;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class VideoListFragment_ViewBinding implements Unbinder {
  private VideoListFragment target;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.target = target;

    // Each id must exist in source with the expected type. The quoted field name appears in the
    // failure message.
    target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_vertical_recycler, "field 'mVerticalRecycler'", VerticalViewPager.class);
    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    target.mDoubleClickGuideView = Utils.findRequiredViewAsType(source, R.id.double_click_guide, "field 'mDoubleClickGuideView'", DoubleClickGuideView.class);
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mVerticalRecycler = null;
    target.mVideoHomeDanmuBtn = null;
    target.mDoubleClickGuideView = null;
  }
}
