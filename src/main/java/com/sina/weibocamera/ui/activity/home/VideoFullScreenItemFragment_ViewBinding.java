/*
 * ButterKnife binding for VideoFullScreenItemFragment. The constructor looks up twenty-one ids in
 * the inflated source view and assigns each one to a field of the fragment, checking through
 * findRequiredViewAsType that the view exists and has the expected class. A missing id or a view
 * of another class fails the whole binding. unbind takes target, clears it so a second call throws
 * IllegalStateException, and nulls every field it assigned.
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
import com.sina.weibocamera.ui.view.TopicItemsView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.ui.view.video.VideoController;

public class VideoFullScreenItemFragment_ViewBinding implements Unbinder {
    private VideoFullScreenItemFragment target;

    public VideoFullScreenItemFragment_ViewBinding(VideoFullScreenItemFragment target, View source) {
        this.target = target;

        // Video area: thumbnail image, container, controller and the frame that holds the video.
        target.mThumbBg = Utils.findRequiredViewAsType(source, R.id.thumb_bg, "field 'mThumbBg'", ImageView.class);
        target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", RelativeLayout.class);
        target.mVideoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'mVideoController'", VideoController.class);
        target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", FrameLayout.class);
        // Comment entry: its text and the send layout.
        target.mCommentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'mCommentText'", TextView.class);
        target.mSendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'mSendComment'", LinearLayout.class);
        // Checked as a DanmuTextViewGroup, the class the fragment's field expects.
        target.mVideoHomeDanmuView = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_view, "field 'mVideoHomeDanmuView'", DanmuTextViewGroup.class);
        // Author avatar, as a UserHeadRoundedImageView, and the follow button.
        target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserHeadRoundedImageView.class);
        target.mVideoHomeUserFollow = Utils.findRequiredViewAsType(source, R.id.video_home_user_follow, "field 'mVideoHomeUserFollow'", ImageView.class);
        // Praise controls: button, Lottie animation view and count text; the large praise image is
        // bound further down.
        target.mVideoHomePraiseBtn = Utils.findRequiredViewAsType(source, R.id.video_home_praise_btn, "field 'mVideoHomePraiseBtn'", ImageView.class);
        target.mPraiseAnimationView = Utils.findRequiredViewAsType(source, R.id.praise_animation_view, "field 'mPraiseAnimationView'", LottieAnimationView.class);
        target.mVideoHomePraiseText = Utils.findRequiredViewAsType(source, R.id.video_home_praise_text, "field 'mVideoHomePraiseText'", TextView.class);
        // Comment button and count, the more button and the menu layout.
        target.mVideoHomeComment = Utils.findRequiredViewAsType(source, R.id.video_home_comment, "field 'mVideoHomeComment'", ImageView.class);
        target.mVideoHomeCommentText = Utils.findRequiredViewAsType(source, R.id.video_home_comment_text, "field 'mVideoHomeCommentText'", TextView.class);
        target.mVideoHomeMoreBtn = Utils.findRequiredViewAsType(source, R.id.video_home_more_btn, "field 'mVideoHomeMoreBtn'", ImageView.class);
        target.mVideoMenuLayout = Utils.findRequiredViewAsType(source, R.id.video_menu_layout, "field 'mVideoMenuLayout'", LinearLayout.class);
        // Content text, user name and the TopicItemsView for topics.
        target.mVideoHomeContent = Utils.findRequiredViewAsType(source, R.id.video_home_content, "field 'mVideoHomeContent'", TextView.class);
        target.mVideoHomeUserName = Utils.findRequiredViewAsType(source, R.id.video_home_user_name, "field 'mVideoHomeUserName'", TextView.class);
        target.mTopicsLayout = Utils.findRequiredViewAsType(source, R.id.topics_layout, "field 'mTopicsLayout'", TopicItemsView.class);
        target.mVideoHomePraiseBig = Utils.findRequiredViewAsType(source, R.id.video_home_praise_big, "field 'mVideoHomePraiseBig'", ImageView.class);
        // debug_tags is a required id like the others, so the layout must contain it or binding
        // fails.
        target.mDebugTags = Utils.findRequiredViewAsType(source, R.id.debug_tags, "field 'mDebugTags'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoFullScreenItemFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields keeps a repeated call on the exception path.
        this.target = null;

        // Nulls the same twenty-one fields in the order the constructor bound them.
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
        target.mTopicsLayout = null;
        target.mVideoHomePraiseBig = null;
        target.mDebugTags = null;
    }
}
