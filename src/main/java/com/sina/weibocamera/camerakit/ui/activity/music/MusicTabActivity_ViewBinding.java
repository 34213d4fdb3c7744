/*
 * Looks up MusicTabActivity's search bar, tab layout, pager and error view by id in the given view
 * and assigns them to its fields. Each lookup fails if the view is missing or of another type.
 * unbind nulls all four fields and the held activity. Calling it again throws
 * IllegalStateException because the activity reference is already null.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.ErrorView;

public class MusicTabActivity_ViewBinding implements Unbinder {
    private MusicTabActivity activity;

    /**
     * source is the root view searched for all four ids.
     */
    public MusicTabActivity_ViewBinding(MusicTabActivity musicTabActivity, View source) {
        activity = musicTabActivity;
        musicTabActivity.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", RelativeLayout.class);
        musicTabActivity.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        musicTabActivity.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        musicTabActivity.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        MusicTabActivity target = activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            activity = null;
            target.searchBar = null;
            target.tabLayout = null;
            target.pager = null;
            target.mEmptyView = null;
        }
    }
}
