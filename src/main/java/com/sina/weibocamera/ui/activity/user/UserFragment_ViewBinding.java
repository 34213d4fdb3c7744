package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.EmptyListView;
import com.sina.weibocamera.ui.view.PullDownSwipeRefreshLayout;
import com.sina.weibocamera.ui.view.tab.IconTabView;

/**
 * Fills the view fields of UserFragment from views found under source; unbind() clears them again.
 */
public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    target.mListView = b_2.a(source, R.id.user_list, "field 'mListView'", EmptyListView.class);
    target.mRefreshLayout = b_2.a(source, R.id.refresh_layout, "field 'mRefreshLayout'", PullDownSwipeRefreshLayout.class);
    target.mFloatTab = b_2.a(source, R.id.user_float_tab, "field 'mFloatTab'", IconTabView.class);
    target.mToolbar = b_2.a(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbarBg = b_2.a(source, R.id.toolbar_bg, "field 'mToolbarBg'", ImageView.class);
    target.mToolbarBack = b_2.a(source, R.id.toolbar_navigation, "field 'mToolbarBack'", ImageView.class);
    target.mToolbarTitle = b_2.a(source, R.id.toolbar_text, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarMore = b_2.a(source, R.id.toolbar_more, "field 'mToolbarMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // A second unbind() fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment holds no view references once unbound.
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
