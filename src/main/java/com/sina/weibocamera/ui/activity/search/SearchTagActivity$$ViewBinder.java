/*
 * Looks up five required views in the source by resource id, casts each one to its field's type
 * and stores it on the target activity. The returned unbinder later sets the same five fields back
 * to null. bind must run before the activity reads those fields, and unbind works only once.
 */
package com.sina.weibocamera.ui.activity.search;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.TitleTabView;

public class SearchTagActivity$$ViewBinder<T extends SearchTagActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made before any field is set and keeps the target for unbind; subclasses can
    // override createUnbinder to supply their own.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error Butter Knife raises when the id is
    // missing from the layout or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.tab_left_cancle_text, "field 'mCancelText'");
    target.mCancelText = (ImageView) finder.castView(view, R.id.tab_left_cancle_text, "field 'mCancelText'");
    view = finder.findRequiredView(source, R.id.tabview, "field 'mTabView'");
    target.mTabView = (TitleTabView) finder.castView(view, R.id.tabview, "field 'mTabView'");
    view = finder.findRequiredView(source, R.id.search_text_hint, "field 'mSearchTextHint'");
    target.mSearchTextHint = (TextView) finder.castView(view, R.id.search_text_hint, "field 'mSearchTextHint'");
    view = finder.findRequiredView(source, R.id.list_view_search_bar, "field 'mSearchBar'");
    target.mSearchBar = (LinearLayout) finder.castView(view, R.id.list_view_search_bar, "field 'mSearchBar'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    return unbinder;
  }

  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  protected static class ActivityUnbinder<T extends SearchTagActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A cleared target means unbind already ran, so a second call fails here and does not
      // quietly repeat.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mCancelText = null;
      target.mTabView = null;
      target.mSearchTextHint = null;
      target.mSearchBar = null;
      target.mViewPager = null;
      // Dropping the reference lets the activity be garbage-collected even while this unbinder is
      // still held.
      target = null;
    }

  }
}
