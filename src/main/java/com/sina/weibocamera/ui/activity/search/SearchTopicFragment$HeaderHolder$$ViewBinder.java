/*
 * Fills the header holder's single text field from the view with the tips_text id and returns an
 * unbinder that clears it. The unbinder holds the holder until unbind runs. A second call throws
 * because its target reference is already null.
 */
package com.sina.weibocamera.ui.activity.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SearchTopicFragment$HeaderHolder$$ViewBinder<T extends SearchTopicFragment.HeaderHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    HeaderHolderUnbinder<T> unbinder = createUnbinder(target);
    target.mTipsText = finder.castView(finder.findRequiredView(source, R.id.tips_text, "field 'mTipsText'"), R.id.tips_text, "field 'mTipsText'");
    return unbinder;
  }

  protected HeaderHolderUnbinder<T> createUnbinder(T target) {
    return new HeaderHolderUnbinder<>(target);
  }

  protected static class HeaderHolderUnbinder<T extends SearchTopicFragment.HeaderHolder> implements Unbinder {
    private T target;

    protected HeaderHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran, so the exception stops a second silent clear.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTipsText = null;
      target = null;
    }
  }
}
