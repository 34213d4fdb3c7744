/*
 * Binds StartActivity's views by id: the ad image, skip button and app-store logo go into its
 * fields, and debounced click listeners forward to onAdClick or onSkipClick. unbind clears the
 * fields and listeners and can run only once.
 */
package com.sina.weibocamera.ui.activity.start;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.R;

public class StartActivity_ViewBinding implements Unbinder {
    private StartActivity target;

    private View adImageClickView;
    private View skipClickView;
    private View videoClickView;

    public StartActivity_ViewBinding(StartActivity target) {
        // With only the activity given, views are looked up in its window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public StartActivity_ViewBinding(final StartActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, and the description string appears in
        // that error.
        view = Utils.findRequiredView(source, R.id.start_ad_image, "field 'mAdIv' and method 'onAdClick'");
        target.mAdIv = Utils.castView(view, R.id.start_ad_image, "field 'mAdIv'", ImageView.class);
        adImageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.start_skip, "field 'mSkipV' and method 'onSkipClick'");
        target.mSkipV = view;
        skipClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipClick();
            }
        });
        target.mAppStoreLogo = Utils.findRequiredView(source, R.id.start_appstore_logo, "field 'mAppStoreLogo'");
        // The video view gets only a click listener here; the activity's mVideoView field is
        // filled later by its own lookup.
        view = Utils.findRequiredView(source, R.id.start_video, "method 'onAdClick'");
        videoClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        StartActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdIv = null;
        target.mSkipV = null;
        target.mAppStoreLogo = null;

        // Listeners are removed so the views no longer call into the released activity.
        adImageClickView.setOnClickListener(null);
        adImageClickView = null;
        skipClickView.setOnClickListener(null);
        skipClickView = null;
        videoClickView.setOnClickListener(null);
        videoClickView = null;
    }
}
