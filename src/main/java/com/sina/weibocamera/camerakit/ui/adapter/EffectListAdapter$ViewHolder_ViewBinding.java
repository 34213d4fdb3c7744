/*
 * Binds the five views of an EffectListAdapter.ViewHolder (icon, download tag, select tag, loading
 * spinner and badge) from its item view and clears them on unbind. Each lookup throws if the view
 * is missing or has another type, so the sticker layout must define all five ids.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

public class EffectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EffectListAdapter.ViewHolder target;

  public EffectListAdapter$ViewHolder_ViewBinding(EffectListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_sticker_image, "field 'icon'", ImageView.class);
    target.downTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_down, "field 'downTag'", ImageView.class);
    target.selectTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_select, "field 'selectTag'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.item_sticker_loading, "field 'loading'", MaterialLoadingView.class);
    // The id is spelled item_sticker_muisc, matching the @BindView in the holder.
    target.music = Utils.findRequiredViewAsType(source, R.id.item_sticker_muisc, "field 'music'", ImageView.class);
  }

  @Override
  public void unbind() {
    EffectListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, unbind can only be called once; a second call throws.
    this.target = null;

    target.icon = null;
    target.downTag = null;
    target.selectTag = null;
    target.loading = null;
    target.music = null;
  }
}
