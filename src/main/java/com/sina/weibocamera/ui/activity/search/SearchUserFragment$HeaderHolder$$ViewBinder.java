/*
 * Binds the tips text view of a SearchUserFragment.HeaderHolder and returns an unbinder that nulls
 * it again; unbind works once, since it drops its target and throws on any later call.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SearchUserFragment$HeaderHolder$$ViewBinder<T extends SearchUserFragment.HeaderHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    HeaderHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The found view is cast to the field's TextView type, and a layout without tips_text fails
    // here.
    view = finder.findRequiredView(source, R.id.tips_text, "field 'mTipsText'");
    target.mTipsText = finder.castView(view, R.id.tips_text, "field 'mTipsText'");
    return unbinder;
  }

  protected HeaderHolderUnbinder<T> createUnbinder(T target) {
    return new HeaderHolderUnbinder<>(target);
  }

  protected static class HeaderHolderUnbinder<T extends SearchUserFragment.HeaderHolder> implements Unbinder {
    private T target;

    protected HeaderHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTipsText = null;
      target = null;
    }
  }
}
