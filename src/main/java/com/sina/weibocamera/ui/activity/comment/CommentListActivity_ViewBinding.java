/*
 * Looks up the CommentListActivity views inside the source view by id, checks each against its
 * expected type, and assigns them to the activity's fields. The main layout is also made a click
 * target whose handler calls the activity's onViewClicked. unbind reverses both steps by nulling
 * the same fields and removing that handler, and it can succeed only once per binding.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.ui.widget.slidingupview.SlidingUpPanelLayout;

public class CommentListActivity_ViewBinding implements Unbinder {
  private CommentListActivity target;

  /**
   * Held only so that unbind can later remove the click listener from the main layout.
   */
  private View clickedView;

  public CommentListActivity_ViewBinding(CommentListActivity target, View
      source)  {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view has another class; the quoted
    // text names the field in that error.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootView'", SlidingUpPanelLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    target.mInputCommend = Utils.findRequiredViewAsType(source, R.id.reply_edit, "field 'mInputCommend'", TextView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
    target.mCommentCount = Utils.findRequiredViewAsType(source, R.id.count_text, "field 'mCommentCount'", TextView.class);
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.comment_close, "field 'mCloseBtn'", ImageView.class);
    // The main layout is fetched once as a plain View so the same instance can be both cast into
    // the field and given the click handler.
    view = Utils.findRequiredView(source, R.id.mainlayout, "field 'mainLayout' and method 'onViewClicked'");
    target.mainLayout = Utils.castView(view, R.id.mainlayout, "field 'mainLayout'", FrameLayout.class);
    clickedView = view;
    // The debouncing listener drops repeat clicks in quick succession, so a fast double tap does
    // not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CommentListActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mRecyclerView = null;
    target.mInputCommend = null;
    target.mBottomLayout = null;
    target.mEmptyView = null;
    target.mCommentCount = null;
    target.mCloseBtn = null;
    target.mainLayout = null;

    clickedView.setOnClickListener(null);
    clickedView = null;
  }
}
