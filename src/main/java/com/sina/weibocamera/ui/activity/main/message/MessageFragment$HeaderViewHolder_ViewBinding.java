/*
 * Fills the four fields of MessageFragment.HeaderViewHolder from its inflated root and clears them
 * again on unbind. The holder's constructor runs this through ButterKnife.bind.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.UserAvatarView;

public class MessageFragment$HeaderViewHolder_ViewBinding implements Unbinder {
  private MessageFragment.HeaderViewHolder target;

  public MessageFragment$HeaderViewHolder_ViewBinding(MessageFragment.HeaderViewHolder target,
      View source) {
    this.target = target;

    // A missing or wrongly typed view raises an exception whose message names the field.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.msg_avatar, "field 'avatar'", UserAvatarView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.msg_num, "field 'num'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.msg_name, "field 'name'", TextView.class);
    target.tip = Utils.findRequiredViewAsType(source, R.id.msg_tip, "field 'tip'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageFragment.HeaderViewHolder target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.num = null;
    target.name = null;
    target.tip = null;
  }
}
