/*
 * Wires VideoActivity's views once its layout is set. bind finds the player and controller views,
 * casts them and stores them in the activity's fields, then puts a debounced click listener on the
 * close view that calls onCloseClick. The returned unbinder holds the activity and the close view,
 * so unbind can remove that listener and null the fields; a second unbind throws.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup so the close view can be stored in it as soon
        // as it is found.
        VideoActivityViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoPlayer'");
        target.mVideoPlayer = (VideoPlayer) finder.castView(view, R.id.video_view, "field 'mVideoPlayer'");
        view = finder.findRequiredView(source, R.id.video_controller, "field 'mController'");
        target.mController = (VideoController) finder.castView(view, R.id.video_controller, "field 'mController'");

        view = finder.findRequiredView(source, R.id.video_close, "method 'onCloseClick'");
        unbinder.closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        return unbinder;
    }

    protected VideoActivityViewUnbinder<T> createUnbinder(T target) {
        return new VideoActivityViewUnbinder<>(target);
    }

    protected static class VideoActivityViewUnbinder<T extends VideoActivity> implements Unbinder {
        private T activity;
        View closeButton;

        protected VideoActivityViewUnbinder(T target) {
            this.activity = target;
        }

        @Override
        public void unbind() {
            // A cleared activity reference means unbind already ran, so a repeated call fails here
            // instead of touching fields that are already null.
            if (activity == null) throw new IllegalStateException("Bindings already cleared.");
            closeButton.setOnClickListener(null);
            closeButton = null;
            activity.mVideoPlayer = null;
            activity.mController = null;
            activity = null;
        }
    }
}
