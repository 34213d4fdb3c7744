/*
 * Wires the views of a VideoProcessActivity layout into its fields. bind looks up each required
 * view by resource id in the given source object, casts it to the field's type and stores it, then
 * returns an unbinder that holds the target. Calling unbind on that unbinder nulls the same nine
 * fields and drops the target, and a second call throws.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.camera.view.PreviewFrameLayout;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.PagerSlidingTabStrip;

public class VideoProcessActivity$$ViewBinder<T extends VideoProcessActivity>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T paramT, Object paramObject)
  {
    // The unbinder is made first so it already holds the target; a failed lookup below throws
    // before it is returned.
    TargetUnbinder<T> localUnbinder = createUnbinder(paramT);
    // findRequiredView fails with the quoted field description when the id is absent, and castView
    // reports the same id and description when the view has another type.
    paramT.mRecorderProgressBar = ((ImageView)finder.castView((View)finder.findRequiredView(paramObject, R.id.recorder_progress_bar, "field 'mRecorderProgressBar'"), R.id.recorder_progress_bar, "field 'mRecorderProgressBar'"));
    paramT.mRecorderProgressPercent = ((TextView)finder.castView((View)finder.findRequiredView(paramObject, R.id.recorder_progress_percent, "field 'mRecorderProgressPercent'"), R.id.recorder_progress_percent, "field 'mRecorderProgressPercent'"));
    paramT.mProcess = ((RelativeLayout)finder.castView((View)finder.findRequiredView(paramObject, R.id.process, "field 'mProcess'"), R.id.process, "field 'mProcess'"));
    // The mask field is a plain View, so no cast step is needed.
    paramT.mMask = ((View)finder.findRequiredView(paramObject, R.id.mask, "field 'mMask'"));
    paramT.mPreviewFrameLayout = ((PreviewFrameLayout)finder.castView((View)finder.findRequiredView(paramObject, R.id.frame, "field 'mPreviewFrameLayout'"), R.id.frame, "field 'mPreviewFrameLayout'"));
    paramT.mModelImage = ((ImageView)finder.castView((View)finder.findRequiredView(paramObject, R.id.model_img, "field 'mModelImage'"), R.id.model_img, "field 'mModelImage'"));
    paramT.mTopActionBar = ((ActionBar)finder.castView((View)finder.findRequiredView(paramObject, R.id.live_actionbar, "field 'mTopActionBar'"), R.id.live_actionbar, "field 'mTopActionBar'"));
    paramT.mBottomTab = ((PagerSlidingTabStrip)finder.castView((View)finder.findRequiredView(paramObject, R.id.live_bottom_tab, "field 'mBottomTab'"), R.id.live_bottom_tab, "field 'mBottomTab'"));
    paramT.mMusicButton = ((ImageView)finder.castView((View)finder.findRequiredView(paramObject, R.id.live_music, "field 'mMusicButton'"), R.id.live_music, "field 'mMusicButton'"));
    return localUnbinder;
  }
  
  /**
   * Protected, so a subclass binder can return its own TargetUnbinder subtype.
   */
  protected TargetUnbinder<T> createUnbinder(T paramT)
  {
    return new TargetUnbinder<>(paramT);
  }

  protected static class TargetUnbinder<T extends VideoProcessActivity>
    implements Unbinder
  {
    private T target;

    protected TargetUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      T localT = this.target;
      // A null target means unbind already ran, and a second clear is rejected rather than
      // ignored.
      if (localT == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      localT.mRecorderProgressBar = null;
      localT.mRecorderProgressPercent = null;
      localT.mProcess = null;
      localT.mMask = null;
      localT.mPreviewFrameLayout = null;
      localT.mModelImage = null;
      localT.mTopActionBar = null;
      localT.mBottomTab = null;
      localT.mMusicButton = null;
      // Dropping the target makes any later unbind call hit the check above.
      this.target = null;
    }
  }
}
