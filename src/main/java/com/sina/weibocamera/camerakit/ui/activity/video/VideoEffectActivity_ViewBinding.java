/*
 * Connects a VideoEffectActivity to the views inside a given root view and later disconnects them,
 * through ButterKnife's Unbinder. The constructor resolves thirteen view ids from the source view
 * and stores each one, cast to its expected class, in a field of the activity. unbind nulls those
 * same fields and drops its own reference to the activity. Each instance can be unbound only once,
 * after the constructor has run.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.weibo.image.core.view.ProcessFrameContainer;
import com.weibo.image.core.view.ProcessSurfaceView;

public class VideoEffectActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields receive the views; unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private VideoEffectActivity target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType fails if the id is absent from source
   * or the view is not of the given class, and the quoted field name is what its error reports.
   * The toolbar ids feed mCancelView and mSaveView.
   */
  public VideoEffectActivity_ViewBinding(VideoEffectActivity target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'mContainer'", ProcessFrameContainer.class);
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.process_view, "field 'mTextureView'", ProcessSurfaceView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SequenceSeekBar.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayView'", ImageView.class);
    target.mUndoView = Utils.findRequiredViewAsType(source, R.id.undo, "field 'mUndoView'", ImageView.class);
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTipView'", TextView.class);
    target.mCurrentTimeView = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'mCurrentTimeView'", TextView.class);
    target.mTotalTimeView = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTimeView'", TextView.class);
    target.mEffectFilterView = Utils.findRequiredViewAsType(source, R.id.effect_filter, "field 'mEffectFilterView'", TextView.class);
    target.mEffectTimeView = Utils.findRequiredViewAsType(source, R.id.effect_time, "field 'mEffectTimeView'", TextView.class);
    target.mCancelView = Utils.findRequiredViewAsType(source, R.id.toolbar_navigation, "field 'mCancelView'", ImageView.class);
    target.mSaveView = Utils.findRequiredViewAsType(source, R.id.toolbar_menu_layout, "field 'mSaveView'", LinearLayout.class);
    target.mFilterList = Utils.findRequiredViewAsType(source, R.id.filter_list, "field 'mFilterList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoEffectActivity target = this.target;
    // A second call finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the view references so the activity holds no views after unbinding; this list
    // matches the constructor's assignments one for one.
    target.mContainer = null;
    target.mTextureView = null;
    target.mSeekBar = null;
    target.mPlayView = null;
    target.mUndoView = null;
    target.mTipView = null;
    target.mCurrentTimeView = null;
    target.mTotalTimeView = null;
    target.mEffectFilterView = null;
    target.mEffectTimeView = null;
    target.mCancelView = null;
    target.mSaveView = null;
    target.mFilterList = null;
  }
}
