/*
 * Binds and unbinds the four view fields of VideoItem.VideoHolder for ButterKnife. bind finds each
 * view by id in the source, failing if one is absent, casts it to the field's type and stores it
 * on the target. It returns an unbinder holding that target, whose unbind nulls the same fields.
 */
package com.sina.weibocamera.ui.adapter.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.video.VideoControllerMini;

public class VideoItem$VideoHolder$$ViewBinder<T extends VideoItem.VideoHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        target.videoContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.video_container, "field 'videoContainer'"), R.id.video_container, "field 'videoContainer'");
        target.cornerLeft = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_corner_left, "field 'cornerLeft'"), R.id.video_corner_left, "field 'cornerLeft'");
        target.cornerRight = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_corner_right, "field 'cornerRight'"), R.id.video_corner_right, "field 'cornerRight'");
        target.videoController = (VideoControllerMini) finder.castView((View) finder.findRequiredView(source, R.id.video_controller, "field 'videoController'"), R.id.video_controller, "field 'videoController'");
        return unbinder;
    }

    /**
     * Protected factory, so a subclass can return its own unbinder type.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends VideoItem.VideoHolder> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A cleared target marks the unbinder as spent, so unbinding twice throws instead of
            // doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.videoContainer = null;
            target.cornerLeft = null;
            target.cornerRight = null;
            target.videoController = null;
            target = null;
        }
    }
}
