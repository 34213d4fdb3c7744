/*
 * Binds the eleven views of PictureWeiboDetailActivity from the given root view and clears them in
 * unbind. The constructor looks up each id in source and assigns it to the target field. A missing
 * id, or a view whose class does not match the field, throws IllegalStateException with the quoted
 * field text. unbind clears the stored target before nulling the fields, so it works once; a
 * second call throws and leaves the activity's fields as they are.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.view.EmotionView;

public class PictureWeiboDetailActivity_ViewBinding implements Unbinder {
  private PictureWeiboDetailActivity target;

  public PictureWeiboDetailActivity_ViewBinding(PictureWeiboDetailActivity target, View source) {
    this.target = target;

    // The root layout is bound as a plain View, so only its presence is checked, not its class.
    target.mRootView = Utils.findRequiredView(source, R.id.root_layout, "field 'mRootView'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.reply_edit, "field 'mEditText'", EditText.class);
    target.mEmotionButton = Utils.findRequiredViewAsType(source, R.id.emotion_btn, "field 'mEmotionButton'", ImageView.class);
    target.mAtButton = Utils.findRequiredViewAsType(source, R.id.at_btn, "field 'mAtButton'", ImageView.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
    target.mEmotionView = Utils.findRequiredViewAsType(source, R.id.emotion_view, "field 'mEmotionView'", EmotionView.class);
    target.mSendButton = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'mSendButton'", TextView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
    target.mInputToolBar = Utils.findRequiredViewAsType(source, R.id.input_toolbar_layout, "field 'mInputToolBar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PictureWeiboDetailActivity target = this.target;
    // Guards against a repeated unbind; the fields were already nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEditText = null;
    target.mEmotionButton = null;
    target.mAtButton = null;
    target.mInputLayout = null;
    target.mEmotionView = null;
    target.mSendButton = null;
    target.mBottomLayout = null;
    target.mInputToolBar = null;
  }
}
