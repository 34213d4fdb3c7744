/*
 * Looks up the topic screen's refresh layout, error view, list and two image buttons in the given
 * root view and stores them in the activity's fields; unbind nulls those fields again. Each lookup
 * fails at once if the id is absent or the view has another type, and the message names the field.
 * A binding can be unbound once; a second call throws.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class TopicActivity_ViewBinding implements Unbinder {
  private TopicActivity target;

  public TopicActivity_ViewBinding(TopicActivity target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    target.mStickerButton = Utils.findRequiredViewAsType(source, R.id.topic_sticker, "field 'mStickerButton'", ImageView.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.topic_play, "field 'mPlayButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above.
    this.target = null;

    target.mRefreshLayout = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mStickerButton = null;
    target.mPlayButton = null;
  }
}
