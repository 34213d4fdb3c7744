/*
 * Looks up the six child views of a feed-detail comment row by resource id and stores each in the
 * matching field of the target, then hands back an unbinder that clears those same fields. Each
 * lookup passes a field description that the finder uses in its error message when the id is
 * missing or the view has the wrong type, so renaming or retyping one of these ids in the layout
 * breaks binding straight away.
 */
package com.sina.weibocamera.ui.view.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.RoundedImageView;

public class  FeedDetailCommentView$$ViewBinder<T extends FeedDetailCommentView> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is made before any field is set; it keeps only the target, so it can clear
    // whatever fields end up assigned.
    FeedDetailCommentViewUnbinder<T> unbinder = createUnbinder(target);
    // mRootView is declared as a plain View, so no castView step is needed.
    target.mRootView = (View) finder.findRequiredView(source, R.id.root_layout, "field 'mRootView'");
    target.portrait = (RoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.portrait, "field 'portrait'"), R.id.portrait, "field 'portrait'");
    target.mask = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.portrait_mask, "field 'mask'"), R.id.portrait_mask, "field 'mask'");
    target.nick = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.screen_name, "field 'nick'"), R.id.screen_name, "field 'nick'");
    target.time = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.time, "field 'time'"), R.id.time, "field 'time'");
    target.content = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.comment, "field 'content'"), R.id.comment, "field 'content'");
    return unbinder;
  }

  /**
   * A subclass can override this to return its own unbinder type while reusing bind.
   */
  protected FeedDetailCommentViewUnbinder<T> createUnbinder(T target) {
    return new FeedDetailCommentViewUnbinder<>(target);
  }

  /**
   * Holds only the target; unbind clears the bound fields.
   */
  protected static class FeedDetailCommentViewUnbinder<T extends FeedDetailCommentView> implements Unbinder {
    private T target;

    protected FeedDetailCommentViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind may run only once: it nulls target at the end, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRootView = null;
      target.portrait = null;
      target.mask = null;
      target.nick = null;
      target.time = null;
      target.content = null;
      target = null;
    }
  }
}
