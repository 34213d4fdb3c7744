/*
 * Finds each publish-segment view by its id under the given root view and stores it in the
 * matching field of VideoPublishSegment, failing with the quoted field name when a required view
 * is absent. unbind nulls those same fields and drops the target, so the segment's views cannot be
 * reached through this binding afterwards.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoPublishSegment_ViewBinding implements Unbinder {
  private VideoPublishSegment target;

  public VideoPublishSegment_ViewBinding(VideoPublishSegment target, View source) {
    this.target = target;

    target.mPublish = Utils.findRequiredViewAsType(source, R.id.publish, "field 'mPublish'", LinearLayout.class);
    target.mPublishLayout = Utils.findRequiredView(source, R.id.publish_layout, "field 'mPublishLayout'");
    target.mPublishWeibo = Utils.findRequiredViewAsType(source, R.id.publish_weibo, "field 'mPublishWeibo'", TextView.class);
    target.mPublishStory = Utils.findRequiredViewAsType(source, R.id.publish_story, "field 'mPublishStory'", TextView.class);
    target.mShareMessageBar = Utils.findRequiredView(source, R.id.message_bar, "field 'mShareMessageBar'");
    target.mShareMessage = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mShareMessage'", TextView.class);
    target.mAddTopic = Utils.findRequiredViewAsType(source, R.id.add_topic, "field 'mAddTopic'", TextView.class);
    target.mAtFriends = Utils.findRequiredViewAsType(source, R.id.at_friends, "field 'mAtFriends'", TextView.class);
    target.mShareMessageNum = Utils.findRequiredViewAsType(source, R.id.message_text_num, "field 'mShareMessageNum'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPublishSegment target = this.target;
    // A null target marks an unbind that has already run, so a second call throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPublish = null;
    target.mPublishLayout = null;
    target.mPublishWeibo = null;
    target.mPublishStory = null;
    target.mShareMessageBar = null;
    target.mShareMessage = null;
    target.mAddTopic = null;
    target.mAtFriends = null;
    target.mShareMessageNum = null;
  }
}
