/*
 * Assigns ShareMenuItem's icon and name fields from the cell view by id, and fails if either view
 * is missing or has another type. unbind nulls both fields and drops the target, so calling it
 * twice throws IllegalStateException.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class ShareMenuItem_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private ShareMenuItem target;

    public ShareMenuItem_ViewBinding(ShareMenuItem target, View source) {
        this.target = target;

        target.mShareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'mShareIcon'", ImageView.class);
        target.mShareName = Utils.findRequiredViewAsType(source, R.id.share_name, "field 'mShareName'", TextView.class);
    }

    @Override
    public void unbind() {
        ShareMenuItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShareIcon = null;
        target.mShareName = null;
    }
}
