/*
 * Implements ButterKnife binding for DraftItem: it finds the text, image and delete views by id in
 * the row view and assigns them to DraftItem's fields, failing if any is missing or has the wrong
 * type. unbind clears the fields and may run only once, because a second call throws
 * IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.draft;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.IconImageView;

public class DraftItem_ViewBinding implements Unbinder {
  private DraftItem target;

  public DraftItem_ViewBinding(DraftItem target, View source) {
    this.target = target;

    target.draftContent = Utils.findRequiredViewAsType(source, R.id.draft_content, "field 'draftContent'", TextView.class);
    target.draftImage = Utils.findRequiredViewAsType(source, R.id.draft_image, "field 'draftImage'", IconImageView.class);
    target.deleteDraft = Utils.findRequiredViewAsType(source, R.id.delete_draft, "field 'deleteDraft'", TextView.class);
  }

  @Override
  public void unbind() {
    DraftItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.draftContent = null;
    target.draftImage = null;
    target.deleteDraft = null;
  }
}
