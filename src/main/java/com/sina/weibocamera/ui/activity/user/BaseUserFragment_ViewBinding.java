/*
 * Binds the user profile fragment's toolbar, header, tab and list views from its root view into
 * the fragment's fields and wires click handlers: the follow count and follow label both call
 * onFollowClick, the fan count and fan label both call onFanClick. The four clickable views are
 * kept in private fields so unbind can detach their listeners after clearing the fragment's
 * fields. Each lookup fails immediately if its id is missing or has the wrong type, and unbinding
 * twice throws.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.common.view.scrollable.ScrollableLayout;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.ui.widget.PullDownSwipeRefreshLayout;

public class BaseUserFragment_ViewBinding implements Unbinder {
  private BaseUserFragment target;

  /**
   * Held only so unbind can remove the click listener set on this view; the next three fields
   * serve the same purpose.
   */
  private View viewFollowCount;

  private View viewFanCount;

  private View viewFollowText;

  private View viewFanText;

  /**
   * target is final because the click listeners below capture it and call its methods.
   */
  public BaseUserFragment_ViewBinding(final BaseUserFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a typed field and a click listener.
    View view;
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbarBg = Utils.findRequiredViewAsType(source, R.id.toolbar_bg, "field 'mToolbarBg'", ImageView.class);
    target.mToolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_navigation, "field 'mToolbarBack'", ImageView.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_text, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarMore = Utils.findRequiredViewAsType(source, R.id.toolbar_more, "field 'mToolbarMore'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", PullDownSwipeRefreshLayout.class);
    target.mHeaderBgLayout = Utils.findRequiredView(source, R.id.user_header_bg_layout, "field 'mHeaderBgLayout'");
    target.mHeaderLayout = Utils.findRequiredView(source, R.id.user_header_layout, "field 'mHeaderLayout'");
    target.mHeaderBackground = Utils.findRequiredViewAsType(source, R.id.user_header_bg, "field 'mHeaderBackground'", ImageView.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_header, "field 'mUserAvatar'", UserAvatarView.class);
    // The description names both the field and the handler, so a missing view's error tells which
    // binding broke.
    view = Utils.findRequiredView(source, R.id.user_header_follow_count, "field 'mFollowCount' and method 'onFollowClick'");
    // castView checks the view already found against TextView instead of looking it up again.
    target.mFollowCount = Utils.castView(view, R.id.user_header_follow_count, "field 'mFollowCount'", TextView.class);
    viewFollowCount = view;
    // The debounced listener drops extra clicks that arrive before it re-enables, so a quick
    // double tap triggers onFollowClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_header_fan_count, "field 'mFanCount' and method 'onFanClick'");
    target.mFanCount = Utils.castView(view, R.id.user_header_fan_count, "field 'mFanCount'", TextView.class);
    viewFanCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFanClick();
      }
    });
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_header_name, "field 'mUserName'", TextView.class);
    target.mUserIntro = Utils.findRequiredViewAsType(source, R.id.user_header_introduce, "field 'mUserIntro'", TextView.class);
    target.mFollow = Utils.findRequiredViewAsType(source, R.id.user_header_follow, "field 'mFollow'", ImageView.class);
    target.mTabView = Utils.findRequiredViewAsType(source, R.id.user_tab, "field 'mTabView'", TabLayout.class);
    target.mScrollableLayout = Utils.findRequiredViewAsType(source, R.id.scrollable_layout, "field 'mScrollableLayout'", ScrollableLayout.class);
    target.mVideoRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_recycler_view, "field 'mVideoRecyclerView'", RecyclerViewEx.class);
    target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_recycler_view, "field 'mImageRecyclerView'", RecyclerViewEx.class);
    // The follow label has no field; it is bound only to route taps to the same onFollowClick as
    // the count above.
    view = Utils.findRequiredView(source, R.id.user_header_follow_text, "method 'onFollowClick'");
    viewFollowText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowClick();
      }
    });
    // Likewise the fan label only forwards taps to onFanClick.
    view = Utils.findRequiredView(source, R.id.user_header_fan_text, "method 'onFanClick'");
    viewFanText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFanClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind throw instead of touching the
    // views again.
    this.target = null;

    target.mToolbar = null;
    target.mToolbarBg = null;
    target.mToolbarBack = null;
    target.mToolbarTitle = null;
    target.mToolbarMore = null;
    target.mRefreshLayout = null;
    target.mHeaderBgLayout = null;
    target.mHeaderLayout = null;
    target.mHeaderBackground = null;
    target.mUserAvatar = null;
    target.mFollowCount = null;
    target.mFanCount = null;
    target.mUserName = null;
    target.mUserIntro = null;
    target.mFollow = null;
    target.mTabView = null;
    target.mScrollableLayout = null;
    target.mVideoRecyclerView = null;
    target.mImageRecyclerView = null;

    // Detaching listeners stops them from calling into a fragment whose view fields are already
    // null.
    viewFollowCount.setOnClickListener(null);
    viewFollowCount = null;
    viewFanCount.setOnClickListener(null);
    viewFanCount = null;
    viewFollowText.setOnClickListener(null);
    viewFollowText = null;
    viewFanText.setOnClickListener(null);
    viewFanText = null;
  }
}
