/*
 * Binds the six row views of a SearchUserFragment.ViewHolder from an inflated list item and
 * returns an unbinder that clears all six. bind finds each required id in source and casts it to
 * its field's type before assigning, except the divider line, which is stored as a plain View. The
 * unbinder holds the holder until unbind nulls every field and then its own reference, so a second
 * unbind call throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class SearchUserFragment$ViewHolder$$ViewBinder<T extends SearchUserFragment.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_text, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.title_text, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.delete, "field 'mDelete'");
    target.mDelete = finder.castView(view, R.id.delete, "field 'mDelete'");
    view = finder.findRequiredView(source, R.id.line, "field 'mLine'");
    // No cast is needed here because mLine is declared as View.
    target.mLine = view;
    view = finder.findRequiredView(source, R.id.head_img, "field 'mHeadImg'");
    target.mHeadImg = finder.castView(view, R.id.head_img, "field 'mHeadImg'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.content_layout, "field 'mContentLayout'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Keeping target lets unbind both reach the fields and detect a repeated call through its null
   * check.
   */
  protected static class ViewHolderUnbinder<T extends SearchUserFragment.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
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
