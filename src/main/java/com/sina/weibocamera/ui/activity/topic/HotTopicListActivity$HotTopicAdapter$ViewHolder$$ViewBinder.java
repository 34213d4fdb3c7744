/*
 * Fills the six view fields of a hot-topic row holder and returns an Unbinder for that holder.
 * bind first gets the Unbinder from createUnbinder, then for each field finds the required view by
 * resource id in the source, casts it to the field's type and assigns it. unbind only drops the
 * Unbinder's reference to the holder.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;

public class HotTopicListActivity$HotTopicAdapter$ViewHolder$$ViewBinder<T extends HotTopicListActivity.HotTopicAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewBindingUnbinder<T> viewBindingUnbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is missing from the row layout, and the quoted field name
    // goes into that error message; castView then casts the view to the declared field type.
    view = finder.findRequiredView(source, R.id.topic_enter_btn, "field 'mTopicEnter'");
    target.mTopicEnter = finder.castView(view, R.id.topic_enter_btn, "field 'mTopicEnter'");
    view = finder.findRequiredView(source, R.id.topic_theme, "field 'mTopicTheme'");
    target.mTopicTheme = finder.castView(view, R.id.topic_theme, "field 'mTopicTheme'");
    view = finder.findRequiredView(source, R.id.topic_people_scale, "field 'mTopicPeopleScale'");
    target.mTopicPeopleScale = finder.castView(view, R.id.topic_people_scale, "field 'mTopicPeopleScale'");
    view = finder.findRequiredView(source, R.id.topic_image1, "field 'mTopicImage1'");
    target.mTopicImage1 = finder.castView(view, R.id.topic_image1, "field 'mTopicImage1'");
    view = finder.findRequiredView(source, R.id.topic_image2, "field 'mTopicImage2'");
    target.mTopicImage2 = finder.castView(view, R.id.topic_image2, "field 'mTopicImage2'");
    view = finder.findRequiredView(source, R.id.topic_image3, "field 'mTopicImage3'");
    target.mTopicImage3 = finder.castView(view, R.id.topic_image3, "field 'mTopicImage3'");
    return viewBindingUnbinder;
  }

  /**
   * Overridable hook, called once at the start of bind, so a subclass can return its own Unbinder
   * for the same target.
   */
  protected ViewBindingUnbinder<T> createUnbinder(T target) {
    return new ViewBindingUnbinder<>(target);
  }

  protected static class ViewBindingUnbinder<T extends HotTopicListActivity.HotTopicAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewBindingUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
        // Releases only this Unbinder's reference to the holder.
        target = null;
    }

  }
}
