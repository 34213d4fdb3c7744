/*
 * Binds a StoryItem's view fields to child views of a source view by id, and fails if a required
 * view is missing or has the wrong type. unbind clears those fields and drops the target. A second
 * unbind throws IllegalStateException because the target is already null.
 */
package com.sina.weibocamera.ui.view.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;

public class StoryItem_ViewBinding implements Unbinder {
  private StoryItem target;

  public StoryItem_ViewBinding(StoryItem target, View source) {
    this.target = target;

    target.mStoryName = Utils.findRequiredViewAsType(source, R.id.story_name, "field 'mStoryName'", TextView.class);
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head_story, "field 'mUserHead'", RoundedImageView.class);
    target.mMystory = Utils.findRequiredViewAsType(source, R.id.mystory_more_icon, "field 'mMystory'", ImageView.class);
    target.mStoryReadBg = Utils.findRequiredViewAsType(source, R.id.story_read_bg, "field 'mStoryReadBg'", RelativeLayout.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.story_item_layout, "field 'mLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StoryItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind fail at once instead of nulling the fields
    // a second time.
    this.target = null;

    target.mStoryName = null;
    target.mUserHead = null;
    target.mMystory = null;
    target.mStoryReadBg = null;
    target.mLayout = null;
  }
}
