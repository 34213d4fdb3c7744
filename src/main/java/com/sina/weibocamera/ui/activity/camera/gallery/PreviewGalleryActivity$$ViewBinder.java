/*
 * Attaches the six views that PreviewGalleryActivity marks with @BindView. bind looks up each id
 * in the source, casts the view to the field's type and stores it on the target, then returns an
 * unbinder made by createUnbinder. That unbinder only holds the target and drops its reference
 * when unbind is called.
 */
package com.sina.weibocamera.ui.activity.camera.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

/**
 * Each field assignment in bind pairs one layout id with one activity field.
 */
public class PreviewGalleryActivity$$ViewBinder<T extends PreviewGalleryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView reports an error naming this quoted text when the id is missing, and
    // castView uses the same text if the view has the wrong type.
    target.mPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.preview_pager, "field 'mPager'"),
        R.id.preview_pager, "field 'mPager'");
    target.mSelectIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.preview_select_icon, "field 'mSelectIcon'"),
        R.id.preview_select_icon, "field 'mSelectIcon'");
    target.mSelectNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.preview_select_num, "field 'mSelectNum'"),
        R.id.preview_select_num, "field 'mSelectNum'");
    target.mBottomBar = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.preview_bottom_bar, "field 'mBottomBar'"),
        R.id.preview_bottom_bar, "field 'mBottomBar'");
    target.mTotalNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.preview_total_num, "field 'mTotalNum'"),
        R.id.preview_total_num, "field 'mTotalNum'");
    target.mNextLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.next_layout, "field 'mNextLayout'"),
        R.id.next_layout, "field 'mNextLayout'");
    return unbinder;
  }

  /**
   * Protected hook so a subclass can return its own unbinder type.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  protected static class ActivityUnbinder<T extends PreviewGalleryActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Only the stored target is cleared; the view fields already set on the activity are left as
      // they are.
      target = null;
    }
  }
}
