/*
 * Fills the three image-view fields of an effect list item from a row's root view and clears them
 * on unbind. A missing id or wrong view type fails during construction, and unbind may be called
 * only once.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class TopicEffectItem_ViewBinding implements Unbinder {
  private TopicEffectItem target;

  public TopicEffectItem_ViewBinding(TopicEffectItem target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.item_effect_image, "field 'image'", ImageView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.item_effect_flag, "field 'flag'", ImageView.class);
    target.select = Utils.findRequiredViewAsType(source, R.id.item_effect_select, "field 'select'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopicEffectItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first makes a second unbind throw above.
    this.target = null;

    target.image = null;
    target.flag = null;
    target.select = null;
  }
}
