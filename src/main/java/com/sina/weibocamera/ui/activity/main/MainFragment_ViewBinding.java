/*
 * Wires the main fragment's views to its fields with ButterKnife and sends clicks on the story
 * cancel view to closeStory. The constructor looks up each view in the given source view and
 * stores it on the target. unbind reverses that by clearing every field and the click listener,
 * and it may run only once per binding.
 */
package com.sina.weibocamera.ui.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.FragmentTabHost;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.widget.SlideDrawerLayout;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Kept here rather than on the target so that unbind can detach the listener this constructor
   * installs.
   */
  private View storyCancelView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", FragmentTabHost.class);
    target.mAdPic = Utils.findRequiredViewAsType(source, R.id.ad_pic, "field 'mAdPic'", ImageView.class);
    target.mAdClose = Utils.findRequiredViewAsType(source, R.id.ad_close, "field 'mAdClose'", ImageView.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", RelativeLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", SlideDrawerLayout.class);
    target.mStoryRefreshLayout = Utils.findRequiredViewAsType(source, R.id.story_refresh, "field 'mStoryRefreshLayout'", SwipeRefreshLayout.class);
    target.mStoryLayout = Utils.findRequiredViewAsType(source, R.id.story_layout, "field 'mStoryLayout'", LinearLayout.class);
    target.mStoryListLayout = Utils.findRequiredViewAsType(source, R.id.story_list, "field 'mStoryListLayout'", RecyclerViewEx.class);
    target.mStoryBtn = Utils.findRequiredViewAsType(source, R.id.story_btn, "field 'mStoryBtn'", ImageView.class);
    target.mStoryBtnBg = Utils.findRequiredViewAsType(source, R.id.story_btn_bg, "field 'mStoryBtnBg'", ImageView.class);
    storyCancelView = Utils.findRequiredView(source, R.id.story_cancel, "method 'closeStory'");
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap calls closeStory once.
    storyCancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeStory();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind fails fast here. target is set to null before any field is cleared, so the
    // guard still holds if a later line throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabHost = null;
    target.mAdPic = null;
    target.mAdClose = null;
    target.mAdContainer = null;
    target.mDrawerLayout = null;
    target.mStoryRefreshLayout = null;
    target.mStoryLayout = null;
    target.mStoryListLayout = null;
    target.mStoryBtn = null;
    target.mStoryBtnBg = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the released fragment.
    storyCancelView.setOnClickListener(null);
    storyCancelView = null;
  }
}
