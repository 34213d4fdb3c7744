/*
 * Butter Knife binder for SearchPeopleFragment. bind finds four required views in source by id,
 * casts them and assigns them to the fragment's fields. It returns an unbinder that clears those
 * fields. The description string is used in the error Butter Knife raises when a view is missing.
 */
package com.sina.weibocamera.ui.activity.search;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.QuickContactBar;

public class SearchPeopleFragment$$ViewBinder<T extends com.sina.weibocamera.ui.activity.search.SearchPeopleFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    target.mAddTopicProgressbar = ((ImageView) finder.castView(finder.findRequiredView(source, R.id.addTopicProgressbar, "field 'mAddTopicProgressbar'"), R.id.addTopicProgressbar, "field 'mAddTopicProgressbar'"));
    target.mListView = ((PullToRefreshListView) finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'"));
    target.mQuickContactBar = ((QuickContactBar) finder.castView(finder.findRequiredView(source, R.id.main_quickcontactbar, "field 'mQuickContactBar'"), R.id.main_quickcontactbar, "field 'mQuickContactBar'"));
    target.mEmptyView = ((NoDataBackgroundView) finder.castView(finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'"), R.id.empty_view, "field 'mEmptyView'"));
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends com.sina.weibocamera.ui.activity.search.SearchPeopleFragment> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mAddTopicProgressbar = null;
      target.mListView = null;
      target.mQuickContactBar = null;
      target.mEmptyView = null;
      this.target = null;
    }
  }
}
