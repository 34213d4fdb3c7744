/*
 * Wires VideoMusicActivity's action bar, music list and empty view: bind finds each by id, casts
 * it and stores it in the activity's field. No listeners are attached, so the unbinder only has to
 * null those three fields.
 */
package com.sina.weibocamera.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class VideoMusicActivity$$ViewBinder<T extends VideoMusicActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        VideoMusicViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.live_music_actionbar, "field 'mTopBar'");
        target.mTopBar = (ActionBar) finder.castView(view, R.id.live_music_actionbar, "field 'mTopBar'");
        view = finder.findRequiredView(source, R.id.live_music_list, "field 'mMusicList'");
        target.mMusicList = (RecyclerView) finder.castView(view, R.id.live_music_list, "field 'mMusicList'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyView = (NoDataBackgroundView) finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
        return unbinder;
    }

    /**
     * Protected so a subclass of this binder can supply its own unbinder.
     */
    protected VideoMusicViewUnbinder<T> createUnbinder(T target) {
        return new VideoMusicViewUnbinder<>(target);
    }

    protected static class VideoMusicViewUnbinder<T extends VideoMusicActivity> implements Unbinder {
        private T activity;

        protected VideoMusicViewUnbinder(T target) {
            this.activity = target;
        }

        @Override
        public void unbind() {
            // A null activity means the fields were already cleared, so a repeated unbind does
            // nothing instead of throwing.
            if (activity != null) {
                activity.mTopBar = null;
                activity.mMusicList = null;
                activity.mEmptyView = null;
                activity = null;
            }
        }
    }
}
