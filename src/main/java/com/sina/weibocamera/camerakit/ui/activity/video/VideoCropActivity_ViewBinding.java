/*
 * Binds a VideoCropActivity's views from a source view and wires its cancel and done buttons to
 * the activity's click handlers. The constructor looks up each required view by id and stores it
 * in the matching activity field. unbind clears those fields and detaches the listeners. Only the
 * first unbind call works; any later call throws.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.VideoCropBar;
import com.sina.weibocamera.common.view.TextureVideoView;

public class VideoCropActivity_ViewBinding implements Unbinder {
    private VideoCropActivity target;

    /**
     * Kept only so unbind can detach the click listeners set on these views.
     */
    private View doneView;
    private View cancelView;

    public VideoCropActivity_ViewBinding(VideoCropActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source, and the quoted text names
        // the member in that error message.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.crop_video_view, "field 'mVideoView'", TextureVideoView.class);
        target.mCropLayout = Utils.findRequiredView(source, R.id.crop_frame_layout, "field 'mCropLayout'");
        target.mFrameRecycler = Utils.findRequiredViewAsType(source, R.id.crop_frame_list, "field 'mFrameRecycler'", RecyclerView.class);
        target.mCropBar = Utils.findRequiredViewAsType(source, R.id.crop_bar, "field 'mCropBar'", VideoCropBar.class);
        target.mCutTimeTip = Utils.findRequiredViewAsType(source, R.id.crop_tip, "field 'mCutTimeTip'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.crop_cancel, "method 'onCancelClick'");
        cancelView = view;
        // The debouncing listener ignores further clicks until it re-enables itself on a later
        // main-thread turn, so a quick double tap calls onCancelClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_done, "method 'onDoneClick'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });

    }

    @Override
    public void unbind() {
        VideoCropActivity target = this.target;
        // A null target means unbind already ran, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mCropLayout = null;
        target.mFrameRecycler = null;
        target.mCropBar = null;
        target.mCutTimeTip = null;

        // The anonymous listeners capture target, so removing them keeps these views from holding
        // the activity.
        cancelView.setOnClickListener(null);
        cancelView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
