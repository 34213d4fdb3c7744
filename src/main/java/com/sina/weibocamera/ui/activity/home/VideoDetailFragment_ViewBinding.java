/*
 * Connects the views of a VideoDetailFragment's layout to that fragment's fields, then releases
 * them. The constructor finds each view by id under the given root, casts it to the field's type
 * and writes the field directly. unbind nulls those same fields and drops the target, so it may
 * run once per binding. The fragment's fields must not be used before construction or after
 * unbind.
 */
package com.sina.weibocamera.ui.activity.home;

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
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.home.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.video.VideoController;

public class VideoDetailFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private VideoDetailFragment target;

    /**
     * source must be a root that contains every id below. Butter Knife's findRequiredViewAsType
     * throws IllegalStateException if an id is absent or the view has another type, and the quoted
     * field text goes into that message. A failure partway leaves earlier fields already set.
     */
    public VideoDetailFragment_ViewBinding(VideoDetailFragment target, View source) {
        this.target = target;

        // Each assignment writes a field of the fragment directly, so those fields must not be
        // private and their types must match the classes passed here.
        target.mThumbBg = Utils.findRequiredViewAsType(source, R.id.thumb_bg, "field 'mThumbBg'", ImageView.class);
        target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", RelativeLayout.class);
        target.mVideoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'mVideoController'", VideoController.class);
        target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", FrameLayout.class);
        target.mCommentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'mCommentText'", TextView.class);
        target.mSendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'mSendComment'", LinearLayout.class);
        target.mVideoHomeDanmuView = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_view, "field 'mVideoHomeDanmuView'", DanmuTextViewGroup.class);
        target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserHeadRoundedImageView.class);
        target.mVideoHomeUserFollow = Utils.findRequiredViewAsType(source, R.id.video_home_user_follow, "field 'mVideoHomeUserFollow'", ImageView.class);
        target.mVideoHomePraiseBtn = Utils.findRequiredViewAsType(source, R.id.video_home_praise_btn, "field 'mVideoHomePraiseBtn'", ImageView.class);
        target.mPraiseAnimationView = Utils.findRequiredViewAsType(source, R.id.praise_animation_view, "field 'mPraiseAnimationView'", LottieAnimationView.class);
        target.mVideoHomePraiseText = Utils.findRequiredViewAsType(source, R.id.video_home_praise_text, "field 'mVideoHomePraiseText'", TextView.class);
        target.mVideoHomeComment = Utils.findRequiredViewAsType(source, R.id.video_home_comment, "field 'mVideoHomeComment'", ImageView.class);
        target.mVideoHomeCommentText = Utils.findRequiredViewAsType(source, R.id.video_home_comment_text, "field 'mVideoHomeCommentText'", TextView.class);
        target.mVideoHomeMoreBtn = Utils.findRequiredViewAsType(source, R.id.video_home_more_btn, "field 'mVideoHomeMoreBtn'", ImageView.class);
        target.mVideoMenuLayout = Utils.findRequiredViewAsType(source, R.id.video_menu_layout, "field 'mVideoMenuLayout'", LinearLayout.class);
        target.mVideoHomeContent = Utils.findRequiredViewAsType(source, R.id.video_home_content, "field 'mVideoHomeContent'", TextView.class);
        target.mVideoHomeUserName = Utils.findRequiredViewAsType(source, R.id.video_home_user_name, "field 'mVideoHomeUserName'", TextView.class);
        target.mVideoHomePraiseBig = Utils.findRequiredViewAsType(source, R.id.video_home_praise_big, "field 'mVideoHomePraiseBig'", ImageView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        // The local copy lets this.target be cleared before the fields while the fields stay
        // reachable through the local.
        VideoDetailFragment target = this.target;
        if (target == null) {
            // Calling unbind a second time lands here, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Each field this constructor set is nulled, so the fragment no longer holds its views;
        // fields other than these are left alone.
        target.mThumbBg = null;
        target.mVideoContainer = null;
        target.mVideoController = null;
        target.mVideoLayout = null;
        target.mCommentText = null;
        target.mSendComment = null;
        target.mVideoHomeDanmuView = null;
        target.mVideoHomeUserImage = null;
        target.mVideoHomeUserFollow = null;
        target.mVideoHomePraiseBtn = null;
        target.mPraiseAnimationView = null;
        target.mVideoHomePraiseText = null;
        target.mVideoHomeComment = null;
        target.mVideoHomeCommentText = null;
        target.mVideoHomeMoreBtn = null;
        target.mVideoMenuLayout = null;
        target.mVideoHomeContent = null;
        target.mVideoHomeUserName = null;
        target.mVideoHomePraiseBig = null;
        target.mErrorView = null;
    }
}
