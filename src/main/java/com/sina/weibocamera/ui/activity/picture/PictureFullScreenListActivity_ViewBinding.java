/*
 * Looks up the six views of PictureFullScreenListActivity by id in the given root view and assigns
 * them to its fields. Each lookup throws IllegalStateException, naming the quoted field, when the
 * id is missing or the view has another class. unbind sets the same fields back to null. The
 * stored target is cleared first, so a second unbind throws.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.widget.ControlViewPager;

public class PictureFullScreenListActivity_ViewBinding implements Unbinder {
  private PictureFullScreenListActivity target;

  public PictureFullScreenListActivity_ViewBinding(PictureFullScreenListActivity target,
      View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pics, "field 'mViewPager'", ControlViewPager.class);
    target.numText = Utils.findRequiredViewAsType(source, R.id.pic_num, "field 'numText'", TextView.class);
    target.mGet = Utils.findRequiredViewAsType(source, R.id.detail_get, "field 'mGet'", ImageView.class);
    target.mSave = Utils.findRequiredViewAsType(source, R.id.detail_save, "field 'mSave'", ImageView.class);
    target.mPlayAgainTip = Utils.findRequiredViewAsType(source, R.id.detail_tip, "field 'mPlayAgainTip'", TextView.class);
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.detail_bottom_bar, "field 'mBottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PictureFullScreenListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.numText = null;
    target.mGet = null;
    target.mSave = null;
    target.mPlayAgainTip = null;
    target.mBottom = null;
  }
}
