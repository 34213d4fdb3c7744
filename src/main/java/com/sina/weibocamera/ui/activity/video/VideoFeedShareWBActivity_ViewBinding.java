/*
 * Connects the layout's views to VideoFeedShareWBActivity's @BindView fields. The constructor
 * looks up each id under source, and ButterKnife's findRequired calls fail with a message naming
 * the field when a view is missing or has the wrong type. unbind nulls all eight fields and drops
 * the target, and may succeed only once.
 */
package com.sina.weibocamera.ui.activity.video;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.EmotionView;

public class VideoFeedShareWBActivity_ViewBinding implements Unbinder {
  private VideoFeedShareWBActivity target;

  public VideoFeedShareWBActivity_ViewBinding(VideoFeedShareWBActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.input_root, "field 'mRootView'");
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.share_edit, "field 'mEditText'", EditText.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendButton'", TextView.class);
    target.mEmotionButton = Utils.findRequiredViewAsType(source, R.id.emotion_btn, "field 'mEmotionButton'", ImageView.class);
    target.mAtButton = Utils.findRequiredViewAsType(source, R.id.at_btn, "field 'mAtButton'", ImageView.class);
    target.mInputToolBar = Utils.findRequiredViewAsType(source, R.id.input_toolbar_layout, "field 'mInputToolBar'", LinearLayout.class);
    target.mEmotionView = Utils.findRequiredViewAsType(source, R.id.emotion_view, "field 'mEmotionView'", EmotionView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoFeedShareWBActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mEditText = null;
    target.mSendButton = null;
    target.mEmotionButton = null;
    target.mAtButton = null;
    target.mInputToolBar = null;
    target.mEmotionView = null;
    target.mBottomLayout = null;
  }
}
