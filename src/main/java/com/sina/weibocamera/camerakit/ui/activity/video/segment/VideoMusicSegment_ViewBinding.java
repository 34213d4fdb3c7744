/*
 * Looks up four music controls (button, cover, cover mask and name) in a root view and stores them
 * on a VideoMusicSegment. Unbind later nulls each field and drops the target, so the segment no
 * longer holds these views.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class VideoMusicSegment_ViewBinding implements Unbinder {
    private VideoMusicSegment target;

    public VideoMusicSegment_ViewBinding(VideoMusicSegment target, View source) {
        this.target = target;

        // Each lookup fails at once if its id is missing or the view has another type, and fields
        // assigned before a failing lookup stay set.
        target.mMusicButton = Utils.findRequiredViewAsType(source, R.id.music_btn, "field 'mMusicButton'", RelativeLayout.class);
        target.mMusicCover = Utils.findRequiredViewAsType(source, R.id.music_cover, "field 'mMusicCover'", ImageView.class);
        target.mMusicCoverMask = Utils.findRequiredViewAsType(source, R.id.music_cover_mask, "field 'mMusicCoverMask'", ImageView.class);
        target.mMusicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'mMusicName'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoMusicSegment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMusicButton = null;
        target.mMusicCover = null;
        target.mMusicCoverMask = null;
        target.mMusicName = null;
    }
}
