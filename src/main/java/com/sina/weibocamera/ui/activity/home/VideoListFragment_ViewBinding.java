/*
 * Connects a VideoListFragment to its inflated layout. The constructor looks up the vertical pager
 * and the danmu button by id and stores them in the fragment's fields. unbind clears them and can
 * run only once. Both lookups are required, so a layout missing either id fails at bind time.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

public class VideoListFragment_ViewBinding implements Unbinder {
    private VideoListFragment target;

    public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
        this.target = target;

        target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_vertical_recycler, "field 'mVerticalRecycler'", VerticalViewPager.class);
        target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        VideoListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVerticalRecycler = null;
        target.mVideoHomeDanmuBtn = null;
    }
}
