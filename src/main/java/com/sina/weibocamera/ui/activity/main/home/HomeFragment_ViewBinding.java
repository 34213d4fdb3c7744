/*
 * Finds the five views that HomeFragment marks with @BindView by id and assigns them to its
 * fields; unbind sets those fields back to null.
 */
package com.sina.weibocamera.ui.activity.main.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.ui.widget.AnimatedProgressBar;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has the wrong type, and puts
    // the quoted field name in the error.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.video_home_pager_tab, "field 'mTabLayout'", TabLayout.class);
    target.mPublishLayout = Utils.findRequiredView(source, R.id.publish_progress_layout, "field 'mPublishLayout'");
    target.mPublishProgress = Utils.findRequiredViewAsType(source, R.id.publish_progress_bar, "field 'mPublishProgress'", AnimatedProgressBar.class);
    target.mPublishText = Utils.findRequiredViewAsType(source, R.id.publish_text, "field 'mPublishText'", TextView.class);
    target.mTabMask = Utils.findRequiredView(source, R.id.pager_tab_mask, "field 'mTabMask'");
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPublishLayout = null;
    target.mPublishProgress = null;
    target.mPublishText = null;
    target.mTabMask = null;
  }
}
