/*
 * Looks up each view of a NoDataBackgroundView by its resource id and stores it in the field of
 * the same role. bind does every lookup in one pass and returns an Unbinder that keeps a reference
 * to the target until unbind is called.
 */
package com.sina.weibocamera.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class NoDataBackgroundView$$ViewBinder<T extends NoDataBackgroundView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made first but returned only after all six fields have been assigned.
    UnbinderImpl<T> unbinder = createUnbinder(target);
    // mRootView needs no castView step because its field is already typed as View.
    target.mRootView = (View) finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    View view;
    // Each view is fetched as a plain View, then castView narrows it to the field's declared type
    // using the same id and field label.
    view = (View) finder.findRequiredView(source, R.id.init_back_progressbar, "field 'mProgress'");
    target.mProgress = (ImageView) finder.castView(view, R.id.init_back_progressbar, "field 'mProgress'");
    view = (View) finder.findRequiredView(source, R.id.empty_pic, "field 'mEmptyPicView'");
    target.mEmptyPicView = (ImageView) finder.castView(view, R.id.empty_pic, "field 'mEmptyPicView'");
    view = (View) finder.findRequiredView(source, R.id.init_back_text, "field 'mBackText'");
    target.mBackText = (TextView) finder.castView(view, R.id.init_back_text, "field 'mBackText'");
    view = (View) finder.findRequiredView(source, R.id.init_back_button, "field 'mBackButton'");
    target.mBackButton = (Button) finder.castView(view, R.id.init_back_button, "field 'mBackButton'");
    view = (View) finder.findRequiredView(source, R.id.init_back_layout, "field 'mBackLayout'");
    target.mBackLayout = (LinearLayout) finder.castView(view, R.id.init_back_layout, "field 'mBackLayout'");
    return unbinder;
  }

  /**
   * Being protected, this factory lets a subclass of this binder supply its own UnbinderImpl.
   */
  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<T>(target);
  }

  protected static class UnbinderImpl<T extends NoDataBackgroundView> implements Unbinder {
    private T target;

    protected UnbinderImpl(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
        // unbind only drops this reference; the fields already set on the target keep their views.
        target = null;
    }
  }
}
