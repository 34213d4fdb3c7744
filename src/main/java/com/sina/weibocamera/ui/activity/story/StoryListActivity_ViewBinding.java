/*
 * Binds StoryListActivity's pager and swipe layout fields to the views with ids story_pager and
 * swipeBackLayout under a root view, and nulls them on unbind. A second unbind throws, because the
 * target reference is cleared first.
 */
package com.sina.weibocamera.ui.activity.story;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class StoryListActivity_ViewBinding implements Unbinder {
  private StoryListActivity target;

  public StoryListActivity_ViewBinding(StoryListActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.story_pager, "field 'mViewPager'", ViewPager.class);
    target.mSwipeBackLayout = Utils.findRequiredViewAsType(source, R.id.swipeBackLayout, "field 'mSwipeBackLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSwipeBackLayout = null;
  }
}
