/*
 * Binds and releases the one image field of a topic row holder. bind finds the required view with
 * id topic_view in the source, casts it into the holder's mTopicView, and returns an unbinder that
 * keeps the holder. unbind clears that field and then its own reference, so a second call throws
 * IllegalStateException.
 */
package com.sina.weibocamera.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HomeHeaderView$TopicAdapter$ViewHolder$$ViewBinder<T extends HomeHeaderView.TopicAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.topic_view, "field 'mTopicView'");
    target.mTopicView = finder.castView(view, R.id.topic_view, "field 'mTopicView'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends HomeHeaderView.TopicAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTopicView = null;
      target = null;
    }
  }
}
