/*
 * Looks up the seven views of one recommendation card (name, three pictures, follow button, avatar
 * and dismiss button) by resource id and stores each in the matching field of the holder. The
 * returned unbinder clears those same fields. Each lookup passes a field description that the
 * finder uses in its error message if an id is missing or its view has another type. This means
 * the card layout must keep all seven ids with compatible view classes.
 */
package com.sina.weibocamera.ui.view.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class  FeedRecommendView$RecommendAdapter$RecommendViewHolder$$ViewBinder<T extends FeedRecommendView.RecommendAdapter.RecommendViewHolder> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first and holds only the holder; the fields it clears are the ones
    // assigned below.
    RecommendViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.mUserName = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.user_name, "field 'mUserName'"), R.id.user_name, "field 'mUserName'");
    target.mPic1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.pic1, "field 'mPic1'"), R.id.pic1, "field 'mPic1'");
    target.mPic2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.pic2, "field 'mPic2'"), R.id.pic2, "field 'mPic2'");
    target.mPic3 = (ImageView)finder.castView((View) finder.findRequiredView(source, R.id.pic3, "field 'mPic3'"), R.id.pic3, "field 'mPic3'");
    target.mAttention = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.attention, "field 'mAttention'"), R.id.attention, "field 'mAttention'");
    // The avatar must be a UserHeadRoundedImageView, because the card later calls setImageUrl on
    // it.
    target.mHeader = (UserHeadRoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'mHeader'"), R.id.user_avatar, "field 'mHeader'");
    target.mCancel = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cancel, "field 'mCancel'"), R.id.cancel, "field 'mCancel'");
    return unbinder;
  }

  /**
   * A subclass can override this to return its own unbinder while keeping the same bind logic.
   */
  protected RecommendViewHolderUnbinder<T> createUnbinder(T target) {
    return new RecommendViewHolderUnbinder<>(target);
  }

  /**
   * Keeps only a reference to the holder; unbind clears the bound fields.
   */
  protected static class RecommendViewHolderUnbinder<T extends FeedRecommendView.RecommendAdapter.RecommendViewHolder> implements Unbinder {
    private T target;

    protected RecommendViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind works only once: target is nulled at the end, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mUserName = null;
      target.mPic1 = null;
      target.mPic2 = null;
      target.mPic3 = null;
      target.mAttention = null;
      target.mHeader = null;
      target.mCancel = null;
      target = null;
    }
  }
}
