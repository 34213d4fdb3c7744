/*
 * ButterKnife binding for BaseUserFragment.TabItem: the constructor finds the tab icon and label
 * in the inflated item view and assigns them to the target, and unbind clears them.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class BaseUserFragment$TabItem_ViewBinding implements Unbinder {
  private BaseUserFragment.TabItem target;

  public BaseUserFragment$TabItem_ViewBinding(BaseUserFragment.TabItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an error naming the field if the id is missing or the view has
    // another type.
    target.image = Utils.findRequiredViewAsType(source, R.id.tab_image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.tab_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseUserFragment.TabItem target = this.target;
    // A second unbind throws instead of passing silently. target is nulled before the fields, so
    // this binding cannot be used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
