/*
 * Binds StickerLibraryActivity's six view fields to views found in the source and returns an
 * unbinder. Each field is looked up by its layout id and cast to the field's type, with the field
 * name passed as the description. The unbinder it returns only drops its own reference to the
 * activity.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class StickerLibraryActivity$$ViewBinder<T extends StickerLibraryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, so it belongs to this call even though the views
    // are assigned straight onto the target.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    target.mActionBar = finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'mActionBar'"), R.id.title_bar, "field 'mActionBar'");
    target.mLayout = finder.castView((View) finder.findRequiredView(source, R.id.lay, "field 'mLayout'"), R.id.lay, "field 'mLayout'");
    target.mImageView = finder.castView((View) finder.findRequiredView(source, R.id.img1, "field 'mImageView'"), R.id.img1, "field 'mImageView'");
    target.mHorizontalScrollView = finder.castView((View) finder.findRequiredView(source, R.id.horizontalScrollView, "field 'mHorizontalScrollView'"), R.id.horizontalScrollView, "field 'mHorizontalScrollView'");
    target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    target.mEmptyView = finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  /**
   * An overridable factory, so a subclass can supply its own unbinder type.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }

  protected static class ActivityUnbinder<T extends StickerLibraryActivity> implements Unbinder{
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Clears only the unbinder's reference; the activity's bound view fields keep their values.
      this.target = null;
    }
  }
}
