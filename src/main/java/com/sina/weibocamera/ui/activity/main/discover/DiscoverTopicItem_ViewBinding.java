/*
 * Binds the four views of a discover topic row to the item's fields with ButterKnife, throwing if
 * any id is missing or has the wrong type. unbind nulls those fields and rejects a second call.
 */
package com.sina.weibocamera.ui.activity.main.discover;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class DiscoverTopicItem_ViewBinding implements Unbinder {
  private DiscoverTopicItem target;

  /**
   * No click wiring here; the row's listeners are set in DiscoverTopicItem.bindItem.
   */
  public DiscoverTopicItem_ViewBinding(DiscoverTopicItem target, View source) {
    this.target = target;

    target.mTopicTitleLayout = Utils.findRequiredViewAsType(source, R.id.discover_topic_layout, "field 'mTopicTitleLayout'", RelativeLayout.class);
    target.mTopicName = Utils.findRequiredViewAsType(source, R.id.discover_topic, "field 'mTopicName'", TextView.class);
    target.mTopicCount = Utils.findRequiredViewAsType(source, R.id.discover_topic_count, "field 'mTopicCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.discover_recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
  }

  @Override
  public void unbind() {
    DiscoverTopicItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above catches any repeat call.
    this.target = null;

    target.mTopicTitleLayout = null;
    target.mTopicName = null;
    target.mTopicCount = null;
    target.mRecyclerView = null;
  }
}
