/*
 * Binds the load-more views of a LoadViewHolder by id from a source view, and clears those
 * references again through unbind.
 */
package com.sina.weibocamera.common.base.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.sina.weibocamera.common.R;

public class LoadViewHolder_ViewBinding implements Unbinder {
    private LoadViewHolder target;

    public LoadViewHolder_ViewBinding(LoadViewHolder target, View source) {
        this.target = target;

        // Butter Knife's findRequiredView throws when the id is absent from source, so a layout
        // lacking any of these views fails here, with the string naming the field.
        target.mLayout = Utils.findRequiredView(source, R.id.load_layout, "field 'mLayout'");
        target.mLoadLayout = Utils.findRequiredView(source, R.id.load_more_layout, "field 'mLoadLayout'");
        target.mLoadProgress = Utils.findRequiredViewAsType(source, R.id.load_more_progress, "field 'mLoadProgress'", ImageView.class);
        target.mEndLayout = Utils.findRequiredView(source, R.id.load_end_layout, "field 'mEndLayout'");
    }

    @Override
    public void unbind() {
        LoadViewHolder target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayout = null;
        target.mLoadLayout = null;
        target.mLoadProgress = null;
        target.mEndLayout = null;
    }
}
