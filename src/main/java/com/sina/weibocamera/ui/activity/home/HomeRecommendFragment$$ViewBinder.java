/*
 * Fills a HomeRecommendFragment's mRecycler and mNoDataView fields with the views whose ids are
 * fall_recycler and background under the given source, each looked up as required and cast to the
 * field's type. It then returns an Unbinder that holds the fragment until unbind is called once.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HomeRecommendFragment$$ViewBinder<T extends com.sina.weibocamera.ui.activity.home.HomeRecommendFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before the lookups, and createUnbinder is protected so a subclass
    // can supply its own.
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    target.mRecycler = finder.castView((View) finder.findRequiredView(source, R.id.fall_recycler, "field 'mRecycler'"), R.id.fall_recycler, "field 'mRecycler'");
    target.mNoDataView = finder.castView((View) finder.findRequiredView(source, R.id.background, "field 'mNoDataView'"), R.id.background, "field 'mNoDataView'");
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<T>(target);
  }

  protected static class FragmentUnbinder<T extends com.sina.weibocamera.ui.activity.home.HomeRecommendFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call throws because the first one nulled target; unbind clears only this
      // reference and leaves the bound view fields as they are.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
