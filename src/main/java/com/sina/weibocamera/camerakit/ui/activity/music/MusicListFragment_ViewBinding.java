/*
 * Looks up MusicListFragment's refresh layout and recycler view by id in the given view and
 * assigns them, each lookup failing if the view is missing or of the wrong type. unbind clears
 * both fields and the held fragment.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public class MusicListFragment_ViewBinding implements Unbinder {
    private MusicListFragment fragment;

    public MusicListFragment_ViewBinding(MusicListFragment musicListFragment, View source) {
        fragment = musicListFragment;
        musicListFragment.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        musicListFragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    }

    @Override
    public void unbind() {
        MusicListFragment target = fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the fragment reference first is what makes a second unbind fail at the null
            // check.
            fragment = null;
            target.mRefreshLayout = null;
            target.mRecyclerView = null;
        }
    }
}
