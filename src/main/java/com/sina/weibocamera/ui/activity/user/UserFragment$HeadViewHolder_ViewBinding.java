/*
 * Binds a HeadViewHolder to the views found under a source view and sends header clicks to its
 * handlers. The constructor fills seven view fields and wires five clickable views: the follow
 * count and follow label both call onFollowClick, the fan count and fan label both call
 * onFanClick, and the introduction calls onIntroduceClick. Those five clicked views are kept in
 * fields so that unbind can remove their listeners. Call the constructor once, then unbind at most
 * once.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.CheckOverLengthTextView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.tab.IconTabView;

public class UserFragment$HeadViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value here is how unbind detects that it
   * already ran.
   */
  private UserFragment.HeadViewHolder target;

  /**
   * Each of these five fields holds one clicked view, so unbind can detach its listener later; the
   * views with no click handler are not kept here.
   */
  private View view2131297069;

  private View view2131297066;

  private View view2131297072;

  private View view2131297071;

  private View view2131297067;

  public UserFragment$HeadViewHolder_ViewBinding(final UserFragment.HeadViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is not under source or the view has a different type;
    // the quoted text names the field in that error.
    target.avatarV = Utils.findRequiredViewAsType(source, R.id.user_head_avatar, "field 'avatarV'", UserHeadRoundedImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.user_head_name, "field 'nameTv'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.user_head_follow, "field 'followBtn'", ImageView.class);
    // Looked up once and used twice: cast into followCountTv and given the click listener that
    // calls onFollowClick.
    view = Utils.findRequiredView(source, R.id.user_head_follow_count, "field 'followCountTv' and method 'onFollowClick'");
    target.followCountTv = Utils.castView(view, R.id.user_head_follow_count, "field 'followCountTv'", TextView.class);
    view2131297069 = view;
    // DebouncingOnClickListener runs doClick for a click and ignores further clicks that arrive in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_head_fan_count, "field 'fanCountTv' and method 'onFanClick'");
    target.fanCountTv = Utils.castView(view, R.id.user_head_fan_count, "field 'fanCountTv'", TextView.class);
    view2131297066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onFanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_head_introduce, "field 'introduceView' and method 'onIntroduceClick'");
    target.introduceView = Utils.castView(view, R.id.user_head_introduce, "field 'introduceView'", CheckOverLengthTextView.class);
    view2131297072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onIntroduceClick();
      }
    });
    target.tabView = Utils.findRequiredViewAsType(source, R.id.user_head_tab, "field 'tabView'", IconTabView.class);
    // The follow label has no field, only a listener, so the label and the count open the same
    // list.
    view = Utils.findRequiredView(source, R.id.user_head_follow_text, "method 'onFollowClick'");
    view2131297071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_head_fan_text, "method 'onFanClick'");
    view2131297067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onFanClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserFragment.HeadViewHolder target = this.target;
    // A second unbind throws here, so callers must pair each binding with at most one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's fields stops it from keeping views after the binding is released.
    target.avatarV = null;
    target.nameTv = null;
    target.followBtn = null;
    target.followCountTv = null;
    target.fanCountTv = null;
    target.introduceView = null;
    target.tabView = null;

    // Each stored view loses its listener before its reference is dropped, so old clicks can no
    // longer reach the holder.
    view2131297069.setOnClickListener(null);
    view2131297069 = null;
    view2131297066.setOnClickListener(null);
    view2131297066 = null;
    view2131297072.setOnClickListener(null);
    view2131297072 = null;
    view2131297071.setOnClickListener(null);
    view2131297071 = null;
    view2131297067.setOnClickListener(null);
    view2131297067 = null;
  }
}
