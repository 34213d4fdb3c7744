/*
 * Binds the effect button inside a given root view to a VideoEffectSegment field, and unbind
 * releases that field along with the held target.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoEffectSegment_ViewBinding implements Unbinder {
    private VideoEffectSegment target;

    public VideoEffectSegment_ViewBinding(VideoEffectSegment target, View source) {
        this.target = target;

        target.mEffectBtn = Utils.findRequiredViewAsType(source, R.id.effect_btn, "field 'mEffectBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoEffectSegment target = this.target;
        // Nulling target before clearing the field makes unbind one-shot, so a second call finds
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEffectBtn = null;
    }
}
