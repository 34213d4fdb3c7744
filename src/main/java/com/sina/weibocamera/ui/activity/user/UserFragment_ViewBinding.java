/*
 * Wires the views of the user screen's layout into the fields of a `UserFragment` and later clears
 * them again. The constructor looks up each id in the inflated `source` view and stores it, cast
 * to the field's type. `unbind` must be called at most once, after which the fragment no longer
 * holds the views.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.EmptyListView;
import com.sina.weibocamera.ui.view.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.ui.view.tab.IconTabView;

public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Butter Knife's required lookups throw if an id is missing from `source` or its view has
   * another type, so a layout change shows up here at bind time.
   */
  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.user_list, "field 'mListView'", EmptyListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", PullDownSwipeRefreshLayout.class);
    target.mFloatTab = Utils.findRequiredViewAsType(source, R.id.user_float_tab, "field 'mFloatTab'", IconTabView.class);
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbarBg = Utils.findRequiredViewAsType(source, R.id.toolbar_bg, "field 'mToolbarBg'", ImageView.class);
    target.mToolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_navigation, "field 'mToolbarBack'", ImageView.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_text, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarMore = Utils.findRequiredViewAsType(source, R.id.toolbar_more, "field 'mToolbarMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // Clearing `this.target` before nulling the fields makes any second `unbind` call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.mFloatTab = null;
    target.mToolbar = null;
    target.mToolbarBg = null;
    target.mToolbarBack = null;
    target.mToolbarTitle = null;
    target.mToolbarMore = null;
  }
}
