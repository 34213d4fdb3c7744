/*
 * Binds the six views of one list row to the row holder's fields and returns an unbinder that
 * resets them to null. Each id must be present in the row view, or findRequiredView throws with
 * the quoted field description. unbind can run only once, because it clears its own target
 * reference last.
 */
package com.sina.weibocamera.ui.activity.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class SearchTopicFragment$ViewHolder$$ViewBinder<T extends SearchTopicFragment.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.mTitleText = finder.castView(finder.findRequiredView(source, R.id.title_text, "field 'mTitleText'"), R.id.title_text, "field 'mTitleText'");
    target.mDelete = finder.castView(finder.findRequiredView(source, R.id.delete, "field 'mDelete'"), R.id.delete, "field 'mDelete'");
    // mLine is declared as a plain View, so the found view is assigned without castView.
    target.mLine = finder.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mHeadImg = finder.castView(finder.findRequiredView(source, R.id.head_img, "field 'mHeadImg'"), R.id.head_img, "field 'mHeadImg'");
    target.mText = finder.castView(finder.findRequiredView(source, R.id.text, "field 'mText'"), R.id.text, "field 'mText'");
    target.mContentLayout = finder.castView(finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'"), R.id.content_layout, "field 'mContentLayout'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  protected static class ViewHolderUnbinder<T extends SearchTopicFragment.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A cleared target means unbind already ran, and a second call fails here instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTitleText = null;
      target.mDelete = null;
      target.mLine = null;
      target.mHeadImg = null;
      target.mText = null;
      target.mContentLayout = null;
      target = null;
    }
  }
}
