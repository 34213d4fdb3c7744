/*
 * Puts six views from a source view hierarchy into a GalleryActivity's fields by resource id, and
 * empties those fields again on unbind. The constructor looks up and type-checks each view, and
 * unbind releases the held activity and nulls the same six fields.
 */
package com.sina.weibocamera.camerakit.ui.activity.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null means the bindings are already cleared.
     */
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the given
        // class, naming the quoted field in the error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
        target.mFolderList = Utils.findRequiredViewAsType(source, R.id.folder_list, "field 'mFolderList'", ListView.class);
        target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", TextView.class);
        target.mGalleryTitle = Utils.findRequiredViewAsType(source, R.id.gallery_title, "field 'mGalleryTitle'", TextView.class);
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", RelativeLayout.class);
        target.mFolderBg = Utils.findRequiredViewAsType(source, R.id.folder_bg, "field 'mFolderBg'", ImageView.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to these views.
        target.mRecyclerView = null;
        target.mFolderList = null;
        target.mBack = null;
        target.mGalleryTitle = null;
        target.mTopBar = null;
        target.mFolderBg = null;
    }
}
