/*
 * Connects the views of a full-screen video item layout to the fields of a
 * VideoFullScreenItemFragment, and later disconnects them. The constructor looks up each view by
 * resource id under the given root view, casts it to the field's type and stores it on the
 * fragment. unbind nulls those same fields and drops its own reference to the fragment. The
 * constructor must run first, and unbind may run only once: a second call finds the reference
 * already cleared and throws.
 */
package com.sina.weibocamera.ui.activity.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.TopicItemsView;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.video.VideoController;

public class VideoFullScreenItemFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; null afterwards is the marker that the bindings
   * were already cleared.
   */
  private VideoFullScreenItemFragment fragment;

  /**
   * Every lookup here is required. ButterKnife's Utils throws an IllegalStateException, naming the
   * quoted field, if an id is absent under source. A view of the wrong class fails the cast. So
   * the layout passed in must contain all twenty-one ids.
   */
  public VideoFullScreenItemFragment_ViewBinding(VideoFullScreenItemFragment target, View source) {
    this.fragment = target;

    target.mThumbBg = Utils.findRequiredViewAsType(source, R.id.thumb_bg, "field 'mThumbBg'", ImageView.class);
    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", RelativeLayout.class);
    target.mVideoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'mVideoController'", VideoController.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", FrameLayout.class);
    target.mCommentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'mCommentText'", TextView.class);
    target.mSendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'mSendComment'", LinearLayout.class);
    target.mVideoHomeDanmuView = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_view, "field 'mVideoHomeDanmuView'", DanmuTextViewGroup.class);
    target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserAvatarView.class);
    target.mVideoHomeUserFollow = Utils.findRequiredViewAsType(source, R.id.video_home_user_follow, "field 'mVideoHomeUserFollow'", ImageView.class);
    // This lookup has no type argument, so the view is stored as found, with no class check, and
    // any widget may sit under this id.
    target.mVideoHomePraise = Utils.findRequiredView(source, R.id.video_home_praise, "field 'mVideoHomePraise'");
    target.mPraiseImageView = Utils.findRequiredViewAsType(source, R.id.praise_image_view, "field 'mPraiseImageView'", ImageView.class);
    target.mPraiseAnimationView = Utils.findRequiredViewAsType(source, R.id.praise_animation_view, "field 'mPraiseAnimationView'", LottieAnimationView.class);
    target.mVideoHomePraiseText = Utils.findRequiredViewAsType(source, R.id.video_home_praise_text, "field 'mVideoHomePraiseText'", TextView.class);
    target.mVideoHomeCommentText = Utils.findRequiredViewAsType(source, R.id.video_home_comment_text, "field 'mVideoHomeCommentText'", TextView.class);
    target.mVideoHomeMoreBtn = Utils.findRequiredViewAsType(source, R.id.video_home_more_btn, "field 'mVideoHomeMoreBtn'", ImageView.class);
    target.mVideoMenuLayout = Utils.findRequiredViewAsType(source, R.id.video_menu_layout, "field 'mVideoMenuLayout'", LinearLayout.class);
    target.mVideoHomeContent = Utils.findRequiredViewAsType(source, R.id.video_home_content, "field 'mVideoHomeContent'", TextView.class);
    target.mVideoHomeUserName = Utils.findRequiredViewAsType(source, R.id.video_home_user_name, "field 'mVideoHomeUserName'", TextView.class);
    target.mTopicsLayout = Utils.findRequiredViewAsType(source, R.id.topics_layout, "field 'mTopicsLayout'", TopicItemsView.class);
    target.mVideoHomePraiseBig = Utils.findRequiredViewAsType(source, R.id.video_home_praise_big, "field 'mVideoHomePraiseBig'", ImageView.class);
    target.mDebugTags = Utils.findRequiredViewAsType(source, R.id.debug_tags, "field 'mDebugTags'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoFullScreenItemFragment target = this.fragment;
    // A second unbind, or one made after the fragment reference was cleared, ends here instead of
    // silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the fragment is released by this
    // object even though the fields below still point at views for a moment.
    this.fragment = null;

    // Nulling each field lets the views be garbage collected while the fragment object lives on;
    // fragment code that touches them after this sees null.
    target.mThumbBg = null;
    target.mVideoContainer = null;
    target.mVideoController = null;
    target.mVideoLayout = null;
    target.mCommentText = null;
    target.mSendComment = null;
    target.mVideoHomeDanmuView = null;
    target.mVideoHomeUserImage = null;
    target.mVideoHomeUserFollow = null;
    target.mVideoHomePraise = null;
    target.mPraiseImageView = null;
    target.mPraiseAnimationView = null;
    target.mVideoHomePraiseText = null;
    target.mVideoHomeCommentText = null;
    target.mVideoHomeMoreBtn = null;
    target.mVideoMenuLayout = null;
    target.mVideoHomeContent = null;
    target.mVideoHomeUserName = null;
    target.mTopicsLayout = null;
    target.mVideoHomePraiseBig = null;
    target.mDebugTags = null;
  }
}
