/*
 * Finds the cover view of a video grid item in the row's root view and stores it in the item's
 * field, failing if the id is absent or not an IconImageView; unbind clears it and throws if
 * repeated.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.IconImageView;

public class TopicVideoItem_ViewBinding implements Unbinder {
  private TopicVideoItem target;

  public TopicVideoItem_ViewBinding(TopicVideoItem target, View source) {
    this.target = target;

    target.mImageCover = Utils.findRequiredViewAsType(source, R.id.topic_cover, "field 'mImageCover'", IconImageView.class);
  }

  @Override
  public void unbind() {
    TopicVideoItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageCover = null;
  }
}
