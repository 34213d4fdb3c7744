/*
 * Binds the icon and select-tag ImageViews of an EffectListAdapter.CloseViewHolder from its item
 * view and clears them on unbind; a missing view or wrong type makes construction throw.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class EffectListAdapter$CloseViewHolder_ViewBinding implements Unbinder {
  private EffectListAdapter.CloseViewHolder target;

  public EffectListAdapter$CloseViewHolder_ViewBinding(EffectListAdapter.CloseViewHolder target,
      View source) {
    this.target = target;

    // The close item uses the same view ids as the sticker item layout.
    target.icon = Utils.findRequiredViewAsType(source, R.id.item_sticker_image, "field 'icon'", ImageView.class);
    target.selectTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_select, "field 'selectTag'", ImageView.class);
  }

  @Override
  public void unbind() {
    EffectListAdapter.CloseViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target makes a repeated unbind throw instead of clearing twice.
    this.target = null;

    target.icon = null;
    target.selectTag = null;
  }
}
