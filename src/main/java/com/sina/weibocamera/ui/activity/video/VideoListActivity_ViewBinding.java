/*
 * Binds the single VideoControlViewPager of VideoListActivity by its resource id, failing if the
 * layout lacks it or holds another class. unbind clears it once, and a second call throws because
 * the activity reference is already null.
 */
package com.sina.weibocamera.ui.activity.video;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.widget.VideoControlViewPager;

public class VideoListActivity_ViewBinding implements Unbinder {
  private VideoListActivity activity;

  public VideoListActivity_ViewBinding(VideoListActivity target, View source) {
    this.activity = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.video_list_viewpager, "field 'mViewPager'", VideoControlViewPager.class);
  }

  @Override
  public void unbind() {
    VideoListActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mViewPager = null;
  }
}
