package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.CameraKitResources;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEffectActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentPlayback;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;

/**
 * The effects of the clip: opens VideoEffectActivity on the clip's effect sequences, which it
 * edits in place; on return the player plays the clip in the chosen direction with them.
 */
public class VideoEffectSegment extends BasePresenter2<VideoSegmentModel> {
    private static final int REQUEST_EFFECT = 8;

    @BindView(CameraKitResources.Id.effect_btn)
    TextView mEffectBtn;

    private SegmentPlayback playback;

    public VideoEffectSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        mEffectBtn.setOnClickListener(v -> {
            model.player.pause();
            VideoEffectActivity.launch(activity, model.getDraft(), model.player.getSequences(), REQUEST_EFFECT);
        });
    }

    public void setPlayback(SegmentPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EFFECT && resultCode == Activity.RESULT_OK && data != null) {
            model.setVideoReversePath(data.getStringExtra(VideoEffectActivity.KEY_REVERSE_PATH));
            boolean reverse = data.getBooleanExtra(VideoEffectActivity.KEY_REVERSE, false);
            if (reverse != model.isReverse()) {
                model.setReverse(reverse);
                playback.play();
            } else {
                model.player.refreshAllFilters();
            }
        }
    }
}
