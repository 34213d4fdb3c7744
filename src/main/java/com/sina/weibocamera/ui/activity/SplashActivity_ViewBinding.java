/*
 * Binds SplashActivity's views with ButterKnife. The constructor finds each required view by id,
 * assigns the fields and attaches debouncing click listeners that call onAdClick or onSkipClick.
 * The video view only gets a click listener; its field is filled by the activity. unbind clears
 * the fields and listeners, and a second call throws.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * These views are kept only so that unbind can detach their click listeners.
   */
  private View viewStartAdImage;

  private View viewStartSkip;

  private View viewStartVideo;

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    // The description string names the field and method for the error raised when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.start_ad_image, "field 'mImageView' and method 'onAdClick'");
    target.mImageView = Utils.castView(view, R.id.start_ad_image, "field 'mImageView'", ImageView.class);
    viewStartAdImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_skip, "field 'mSkipBtn' and method 'onSkipClick'");
    target.mSkipBtn = Utils.castView(view, R.id.start_skip, "field 'mSkipBtn'", TextView.class);
    viewStartSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
    target.mAppStoreLogo = Utils.findRequiredView(source, R.id.start_appstore_logo, "field 'mAppStoreLogo'");
    // Only the click handler is bound here; mVideoView is assigned later by showVideo.
    view = Utils.findRequiredView(source, R.id.start_video, "method 'onAdClick'");
    viewStartVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // The target is cleared first, so a repeated unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mImageView = null;
    target.mSkipBtn = null;
    target.mAppStoreLogo = null;

    viewStartAdImage.setOnClickListener(null);
    viewStartAdImage = null;
    viewStartSkip.setOnClickListener(null);
    viewStartSkip = null;
    viewStartVideo.setOnClickListener(null);
    viewStartVideo = null;
  }
}
