/*
 * Looks up four views by id in the given root view and stores them in the fields of a
 * MessageFragment. unbind later sets the same fields back to null, so the fragment must not use
 * them after that.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the quoted field text, when the
    // id is absent or the view has another class, so binding fails at once.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.toolbar_text, "field 'mTitleText'", TextView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // The target is dropped before its fields are cleared, so a second unbind call throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mErrorView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
