/*
 * Binds HomeFragment's tab bar, publish progress views and tab mask to its fields by resource id,
 * failing at once on a missing id or wrong view type, and nulls them again on unbind. Only the
 * first unbind is accepted, since it drops the target reference.
 */
package com.sina.weibocamera.ui.activity.home;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.widget.AnimatedProgressBar;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.video_home_pager_tab, "field 'mTabLayout'", TabLayout.class);
        // mPublishLayout and mTabMask are plain Views, so they are found without a type check.
        target.mPublishLayout = Utils.findRequiredView(source, R.id.publish_progress_layout, "field 'mPublishLayout'");
        target.mPublishProgress = Utils.findRequiredViewAsType(source, R.id.publish_progress_bar, "field 'mPublishProgress'", AnimatedProgressBar.class);
        target.mPublishText = Utils.findRequiredViewAsType(source, R.id.publish_text, "field 'mPublishText'", TextView.class);
        target.mTabMask = Utils.findRequiredView(source, R.id.pager_tab_mask, "field 'mTabMask'");
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // The second unbind finds target null and throws rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mPublishLayout = null;
        target.mPublishProgress = null;
        target.mPublishText = null;
        target.mTabMask = null;
    }
}
