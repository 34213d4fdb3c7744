/*
 * Fills the four annotated fields of PictureUserView with views found by id under source, and
 * throws when a view is missing or of the wrong type. unbind nulls those fields and clears target.
 */
package com.sina.weibocamera.ui.view.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;

public class PictureUserView_ViewBinding implements Unbinder {
  private PictureUserView target;

  public PictureUserView_ViewBinding(PictureUserView target, View source) {
    this.target = target;

    target.portrait = Utils.findRequiredViewAsType(source, R.id.portrait, "field 'portrait'", RoundedImageView.class);
    target.mask = Utils.findRequiredViewAsType(source, R.id.portrait_mask, "field 'mask'", ImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'nick'", TextView.class);
    target.time_from = Utils.findRequiredViewAsType(source, R.id.time_from, "field 'time_from'", TextView.class);
  }

  @Override
  public void unbind() {
    PictureUserView target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.portrait = null;
    target.mask = null;
    target.nick = null;
    target.time_from = null;
  }
}
