/*
 * Binds WeiboTextInputActivity's six view fields to views under a source root and clears them
 * again through ButterKnife's Unbinder. The constructor looks up each id as required: four views
 * are cast to LimitEditText or TextView, and two are kept as plain View. unbind nulls the same six
 * fields once.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;

public class WeiboTextInputActivity_ViewBinding implements Unbinder {
  private WeiboTextInputActivity target;

  public WeiboTextInputActivity_ViewBinding(WeiboTextInputActivity target, View source) {
    this.target = target;

    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEdit'", LimitEditText.class);
    target.mTextNum = Utils.findRequiredViewAsType(source, R.id.message_text_num, "field 'mTextNum'", TextView.class);
    target.mAddTopic = Utils.findRequiredViewAsType(source, R.id.add_topic, "field 'mAddTopic'", TextView.class);
    target.mAtFriends = Utils.findRequiredViewAsType(source, R.id.at_friends, "field 'mAtFriends'", TextView.class);
    target.mTopArea = Utils.findRequiredView(source, R.id.message_top, "field 'mTopArea'");
    target.mRootView = Utils.findRequiredView(source, R.id.input_layout, "field 'mRootView'");
  }

  @Override
  public void unbind() {
    WeiboTextInputActivity target = this.target;
    // Nulling target first marks the binding as cleared, so calling unbind twice reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdit = null;
    target.mTextNum = null;
    target.mAddTopic = null;
    target.mAtFriends = null;
    target.mTopArea = null;
    target.mRootView = null;
  }
}
