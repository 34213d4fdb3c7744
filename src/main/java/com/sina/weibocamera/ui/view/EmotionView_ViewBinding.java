/*
 * Fills EmotionView's indicator row and pager fields by id from a root view. unbind nulls both and
 * may run only once; a second call throws.
 */
package com.sina.weibocamera.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class EmotionView_ViewBinding implements Unbinder {
  private EmotionView target;

  public EmotionView_ViewBinding(EmotionView target, View source) {
    this.target = target;

    target.mIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicatorLayout'", LinearLayout.class);
    target.mEmotionViewpager = Utils.findRequiredViewAsType(source, R.id.emotion_viewpager, "field 'mEmotionViewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    EmotionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicatorLayout = null;
    target.mEmotionViewpager = null;
  }
}
