/*
 * Generated ButterKnife binder that looks up each beauty and filter view of a VideoBeautySegment
 * by resource id and stores it in the matching field of that segment. The constructor fills every
 * field from the given root view at once, and unbind clears the same fields again. The binder
 * keeps its target only until unbind runs, and it can be unbound only once.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoBeautySegment_ViewBinding implements Unbinder {
    private VideoBeautySegment target;

    /**
     * Each findRequiredView call throws if the id is absent from the source hierarchy, so a layout
     * without any one of these eleven views fails here, at bind time, rather than later on use.
     */
    public VideoBeautySegment_ViewBinding(VideoBeautySegment target, View source) {
        this.target = target;

        // The description string names the field in ButterKnife's error message, and the class
        // argument makes the result be cast-checked to that view type.
        target.mBeautyBtn = Utils.findRequiredViewAsType(source, R.id.beauty_btn, "field 'mBeautyBtn'", TextView.class);
        target.mFilterShowMask = Utils.findRequiredView(source, R.id.filter_mask, "field 'mFilterShowMask'");
        target.mToolRootView = Utils.findRequiredView(source, R.id.posted_beauty_tool, "field 'mToolRootView'");
        target.mBeautifyGroup = Utils.findRequiredViewAsType(source, R.id.beauty_level_group, "field 'mBeautifyGroup'", RadioGroup.class);
        target.mCurrentFilterName = Utils.findRequiredViewAsType(source, R.id.current_filter_name, "field 'mCurrentFilterName'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_gallery, "field 'mRecyclerView'", RecyclerView.class);
        target.mFilterTab = Utils.findRequiredViewAsType(source, R.id.filter_btn, "field 'mFilterTab'", TextView.class);
        target.mWhiteTab = Utils.findRequiredViewAsType(source, R.id.white_btn, "field 'mWhiteTab'", TextView.class);
        target.mBuffingTab = Utils.findRequiredViewAsType(source, R.id.buffing_btn, "field 'mBuffingTab'", TextView.class);
        target.mShapeFaceTab = Utils.findRequiredViewAsType(source, R.id.shape_face_btn, "field 'mShapeFaceTab'", TextView.class);
        target.mEyeTab = Utils.findRequiredViewAsType(source, R.id.eye_btn, "field 'mEyeTab'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field is nulled before the views are cleared, so
        // a second unbind call finds null and throws instead of clearing again.
        VideoBeautySegment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling each bound field lets the segment drop its view references after unbinding.
        target.mBeautyBtn = null;
        target.mFilterShowMask = null;
        target.mToolRootView = null;
        target.mBeautifyGroup = null;
        target.mCurrentFilterName = null;
        target.mRecyclerView = null;
        target.mFilterTab = null;
        target.mWhiteTab = null;
        target.mBuffingTab = null;
        target.mShapeFaceTab = null;
        target.mEyeTab = null;
    }
}
