/*
 * Looks up four views from a source by resource id and stores each in the matching field of a
 * BeautyToolLayout. It then returns an object whose unbind drops that object's reference to the
 * layout.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class BeautyToolLayout$$ViewBinder<T extends BeautyToolLayout> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and only keeps the target, so unbind leaves the
    // bound fields as they are.
    BeautyToolUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each required lookup fails with a message naming the field when the id is absent from
    // source; castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.beauty_tool_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.beauty_tool_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.beautify_tool_level, "field 'mBeautifyLevelTv'");
    target.mBeautifyLevelTv = finder.castView(view, R.id.beautify_tool_level, "field 'mBeautifyLevelTv'");
    view = finder.findRequiredView(source, R.id.beautify_tool_image, "field 'mBeautifyImage'");
    target.mBeautifyImage = finder.castView(view, R.id.beautify_tool_image, "field 'mBeautifyImage'");
    view = finder.findRequiredView(source, R.id.beauty_level_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.beauty_level_group, "field 'mRadioGroup'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return its own unbinder type.
   */
  protected BeautyToolUnbinder<T> createUnbinder(T target) {
    return new BeautyToolUnbinder<>(target);
  }

  protected static class BeautyToolUnbinder<T extends BeautyToolLayout> implements Unbinder {
    private T target;

    protected BeautyToolUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target = null;
    }
  }
}
