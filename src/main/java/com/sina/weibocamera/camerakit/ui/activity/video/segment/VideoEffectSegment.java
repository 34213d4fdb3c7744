/*
 * Bridges the draft's saved effects and the player's effect sequences. The constructor rebuilds
 * one seek-bar segment per saved draft effect and pushes it onto the player's sequences, the list
 * the effect button hands to VideoEffectActivity. When that activity returns OK, onActivityResult
 * reads the player's sequences back into draft effects and stores the reverse path and direction
 * in the model. It then either restarts playback through the SegmentPlayback given by setPlayback
 * or just refreshes the player's filters.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.VideoDraftEffect;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEffectActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentPlayback;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.weibo.image.video.render.FilterTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects of the clip: opens VideoEffectActivity on the clip's effect sequences, which it
 * edits in place; on return the player plays the clip in the chosen direction with them. The
 * stretches are kept in the model as the draft's effects, and a reopened draft plays them again.
 */
public class VideoEffectSegment extends BasePresenter2<VideoSegmentModel> {
    /**
     * Only results carrying this code are handled here; the text segment uses 7.
     */
    private static final int REQUEST_EFFECT = 8;

    @BindView(R.id.effect_btn)
    TextView mEffectBtn;

    private SegmentPlayback playback;

    public VideoEffectSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        mEffectBtn.setOnClickListener(v -> {
            // The video is paused before the editor opens; onActivityResult later reads the
            // stretches from the player's sequences, not from the returned intent.
            model.player.pause();
            VideoEffectActivity.launch(activity, model.getDraft(), model.player.getSequences(), REQUEST_EFFECT);
        });
        if (model.getDraft().effects != null) {
            List<FilterExt> effects = VideoEffectActivity.createEffects(activity);
            // Draft ids count from 1 into the list createEffects returns: id 1 takes its first
            // filter, id 3 its third.
            for (VideoDraftEffect effect : model.getDraft().effects) {
                SequenceSeekBar.Segment segment = new SequenceSeekBar.Segment();
                segment.start = effect.start;
                segment.end = effect.end;
                // The same times go both to the seek bar's start and end, which draw the bands,
                // and to the timeline's startTime and endTime.
                segment.startTime = effect.start;
                segment.endTime = effect.end;
                // keyframeSign carries the effect's id, so it can be written back to the draft;
                // the seek bar also picks the band colour from it.
                segment.keyframeSign = effect.id;
                segment.filters.add(effects.get(effect.id - 1));
                model.player.getSequences().push(segment);
            }
        }
    }

    public void setPlayback(SegmentPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or one without data, leaves the model and the player untouched.
        if (requestCode == REQUEST_EFFECT && resultCode == Activity.RESULT_OK && data != null) {
            List<VideoDraftEffect> effects = new ArrayList<>();
            // Every sequence is cast to SequenceSeekBar.Segment, so only that subtype may be
            // pushed onto the player; only id, start and end are kept in the draft.
            for (FilterTimeline.Segment sequence : model.player.getSequences()) {
                SequenceSeekBar.Segment segment = (SequenceSeekBar.Segment) sequence;
                VideoDraftEffect effect = new VideoDraftEffect();
                effect.id = segment.keyframeSign;
                effect.start = segment.start;
                effect.end = segment.end;
                effects.add(effect);
            }
            model.setEffects(effects);
            // The reverse path is stored whether or not the direction changed; a missing extra
            // stores null.
            model.setVideoReversePath(data.getStringExtra(VideoEffectActivity.KEY_REVERSE_PATH));
            boolean reverse = data.getBooleanExtra(VideoEffectActivity.KEY_REVERSE, false);
            // A direction change restarts playback through the SegmentPlayback from setPlayback,
            // which must be set by then; with the same direction, only refreshAllFilters runs on
            // the current player.
            if (reverse != model.isReverse()) {
                model.setReverse(reverse);
                playback.play();
            } else {
                model.player.refreshAllFilters();
            }
        }
    }
}
