/*
 * Connects StoryDetailFragment's thirteen view fields to the views with matching ids under a given
 * root view, and clears them again on unbind. The constructor looks up every view as required and
 * casts it to the field's declared type. unbind nulls the same fields and works only once per
 * binding object, because it clears its own target reference first.
 */
package com.sina.weibocamera.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.view.story.StoryDanmuGroup;
import com.sina.weibocamera.ui.view.story.StoryProgress;
import com.sina.weibocamera.ui.view.story.StoryVideoController;

public class StoryDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets this to null, which is how a second unbind call is
   * detected.
   */
  private StoryDetailFragment target;

  /**
   * source is the root searched for each id. Each lookup is required, so a missing id or a view of
   * the wrong class throws with a message naming the field. Fields assigned before the failure
   * stay set.
   */
  public StoryDetailFragment_ViewBinding(StoryDetailFragment target, View source) {
    this.target = target;

    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mDanmuBtn = Utils.findRequiredViewAsType(source, R.id.danmu_btn, "field 'mDanmuBtn'", ImageView.class);
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressbar'", StoryProgress.class);
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", UserAvatarView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mFollow = Utils.findRequiredViewAsType(source, R.id.follow, "field 'mFollow'", ImageView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", RelativeLayout.class);
    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", RelativeLayout.class);
    target.mVideoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'mVideoController'", StoryVideoController.class);
    target.mStoryDanmuGroup = Utils.findRequiredViewAsType(source, R.id.story_danmu_view, "field 'mStoryDanmuGroup'", StoryDanmuGroup.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'mInfoLayout'", RelativeLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local so the field can be cleared before the views are, making any
    // later unbind throw.
    StoryDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the fragment from keeping references to views it no longer shows.
    target.mCancel = null;
    target.mDanmuBtn = null;
    target.mProgressbar = null;
    target.mUserImage = null;
    target.mUserName = null;
    target.mFollow = null;
    target.mTime = null;
    target.mVideoLayout = null;
    target.mVideoContainer = null;
    target.mVideoController = null;
    target.mStoryDanmuGroup = null;
    target.mInfoLayout = null;
    target.mErrorView = null;
  }
}
