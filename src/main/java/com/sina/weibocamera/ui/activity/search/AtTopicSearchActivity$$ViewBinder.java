/*
 * Binds the five views of AtTopicSearchActivity's search layout into the activity's fields and
 * returns an unbinder that clears them again. bind looks each id up in the source with
 * findRequiredView, which fails when the view is missing, then casts the view to the field's type
 * and assigns it. The unbinder is built first and returned at the end.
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

public class AtTopicSearchActivity$$ViewBinder<T extends AtTopicSearchActivity>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source)
  {
    AtTopicSearchUnbinder<T> localAtTopicSearchUnbinder = createUnbinder(target);
    // Each lookup passes the field name as its description, so a missing or mistyped view is
    // reported by field.
    target.mCancelText = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.tab_left_cancle_text, "field 'mCancelText'"), R.id.tab_left_cancle_text, "field 'mCancelText'"));
    target.mTabView = ((TitleTabView)finder.castView((View)finder.findRequiredView(source, R.id.tabview, "field 'mTabView'"), R.id.tabview, "field 'mTabView'"));
    target.mSearchTextHint = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.search_text_hint, "field 'mSearchTextHint'"), R.id.search_text_hint, "field 'mSearchTextHint'"));
    target.mSearchBar = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.list_view_search_bar, "field 'mSearchBar'"), R.id.list_view_search_bar, "field 'mSearchBar'"));
    target.mViewPager = ((ViewPager)finder.castView((View)finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'"), R.id.viewpager, "field 'mViewPager'"));
    return localAtTopicSearchUnbinder;
  }
  
  /**
   * Protected so a subclass binder can override it and return its own unbinder for the same
   * target.
   */
  protected AtTopicSearchUnbinder<T> createUnbinder(T target)
  {
    return new AtTopicSearchUnbinder<>(target);
  }
  
  protected static class AtTopicSearchUnbinder<T extends AtTopicSearchActivity>
    implements Unbinder
  {
    private T target;
    
    protected AtTopicSearchUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      // The target reference is the only state, so a second unbind finds it null and throws
      // instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mCancelText = null;
      target.mTabView = null;
      target.mSearchTextHint = null;
      target.mSearchBar = null;
      target.mViewPager = null;
      target = null;
    }
  }
}
