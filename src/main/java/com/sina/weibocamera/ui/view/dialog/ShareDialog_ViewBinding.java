/*
 * Assigns ShareDialog's three view fields from the views with matching ids in the dialog layout
 * when ShareDialog calls ButterKnife.bind. Each lookup fails if the view is missing or has another
 * type. unbind nulls the fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class ShareDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated call is detected.
     */
    private ShareDialog target;

    public ShareDialog_ViewBinding(ShareDialog target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.share_recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
        target.mShareDelete = Utils.findRequiredViewAsType(source, R.id.share_delete, "field 'mShareDelete'", TextView.class);
        target.mShareCancel = Utils.findRequiredViewAsType(source, R.id.share_cancel, "field 'mShareCancel'", TextView.class);
    }

    @Override
    public void unbind() {
        ShareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mShareDelete = null;
        target.mShareCancel = null;
    }
}
