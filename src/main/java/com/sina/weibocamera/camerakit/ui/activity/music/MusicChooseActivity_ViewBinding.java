/*
 * Wires the activity's search bar, error view and recycler view to their layout ids and releases
 * them on unbind. The constructor must run before the activity touches those fields.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class MusicChooseActivity_ViewBinding implements Unbinder {
    private MusicChooseActivity target;

    public MusicChooseActivity_ViewBinding(MusicChooseActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from the layout or the view is
        // of a different class.
        target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'mSearchBar'", RelativeLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    }

    @Override
    public void unbind() {
        MusicChooseActivity target = this.target;
        // A second call throws because the first one already set target to null, so the view
        // fields are cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchBar = null;
        target.mEmptyView = null;
        target.mRecyclerView = null;
    }
}
