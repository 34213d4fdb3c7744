/*
 * Plays its own preview of the draft's clip through a separate VideoFilterManager, seeded with a
 * copy of the editor's effect sequences handed over through a static field. Pressing an effect
 * adds its filter and opens a seek-bar segment; releasing it removes the filter and pushes the
 * finished segment onto the manager's sequences, and undo takes segments off again. The time tab
 * switches between the forward and the reversed file, and makes the reversed file in the
 * background the first time it is needed. Saving copies the sequences back into the same stack the
 * caller passed and returns the direction and reversed path as the result; cancelling leaves that
 * stack as it was.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.process.VideoFilterManager;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekController;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.weibo.av.editor.MediaEditor;
import com.weibo.image.core.extra.render.GridRender;
import com.weibo.image.core.extra.render.LightedEdgeRender;
import com.weibo.image.core.extra.render.MirrorRender;
import com.weibo.image.core.extra.render.ShakeRender;
import com.weibo.image.core.extra.render.SoulRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.SobelEdgeDetectionRender;
import com.weibo.image.core.view.ProcessFrameContainer;
import com.weibo.image.core.view.ProcessSurfaceView;
import com.weibo.image.media.video.VideoInput;
import com.weibo.image.video.render.FilterTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Effects over time: while an effect is held down the clip plays and the effect covers that
 * stretch, shown on the seek bar; undo takes the last stretch away. The time tab plays the clip
 * backwards, from a reversed copy made the first time. Saving writes the stretches into the
 * editor's sequences and returns the direction and the reversed copy.
 */
public class VideoEffectActivity extends BaseActivity implements SequenceSeekController.SeekBarCallback {
    /**
     * Result extra: whether the clip should play reversed.
     */
    public static final String KEY_REVERSE = "key_reverse";
    /**
     * Result extra: the path of the reversed file, which stays null if the file was never made.
     */
    public static final String KEY_REVERSE_PATH = "key_reverse_path";

    /** The editor's sequences, edited in place when this screen saves. */
    private static Stack<FilterTimeline.Segment> sSequences;

    ProcessFrameContainer mContainer;
    ProcessSurfaceView mTextureView;
    SequenceSeekBar mSeekBar;
    ImageView mPlayView;
    ImageView mUndoView;
    TextView mTipView;
    TextView mCurrentTimeView;
    TextView mTotalTimeView;
    TextView mEffectFilterView;
    TextView mEffectTimeView;
    ImageView mCancelView;
    LinearLayout mSaveView;
    RecyclerView mFilterList;

    private VideoDraft mDraft;
    private VideoFilterManager mProcess;
    private SequenceSeekController mController;
    /**
     * The current playing direction, taken from the draft and flipped by the time tab; play()
     * picks the file by it.
     */
    private boolean mReverse;
    /**
     * Seek-bar segment of the effect being held; it is null while no effect is pressed.
     */
    private SequenceSeekBar.Segment mCurrentSegment;

    public static void launch(Activity activity, VideoDraft draft, Stack<FilterTimeline.Segment> sequences,
                              int requestCode) {
        // The stack is kept by reference in a static field rather than in the intent, so save()
        // can write into the caller's own object; onDestroy clears the field.
        sSequences = sequences;
        Intent intent = new Intent(activity, VideoEffectActivity.class);
        intent.putExtra(VideoEditActivity.KEY_DRAFT, JsonUtils.toJson(draft));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_effect);
        ButterKnife.bind(this);

        mDraft = JsonUtils.fromJson(getIntent().getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        if (mDraft == null) {
            mDraft = new VideoDraft();
        }
        mReverse = mDraft.isReverse;
        mProcess = new VideoFilterManager(mContainer, mTextureView);
        if (sSequences != null) {
            // The manager starts from a copy of the caller's segments, so nothing done here
            // reaches sSequences before save().
            mProcess.getSequences().addAll(sSequences);
        }
        mController = new SequenceSeekController(mSeekBar, this);

        mFilterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFilterList.setAdapter(new EffectAdapter(createEffects(this)));

        // Toggles playback; while no input is prepared yet, a tap goes to resume().
        mPlayView.setOnClickListener(v -> {
            if (mProcess.getInput() != null && mProcess.getInput().getPlayer().isPlaying()) {
                mProcess.pause();
            } else {
                mProcess.resume();
            }
        });
        mUndoView.setOnClickListener(v -> undo());
        mEffectFilterView.setOnClickListener(v -> showTab(false));
        // If no reversed file exists, the first tap makes one and switches to reverse; once it
        // exists, each tap flips the direction and reloads the clip from the chosen file.
        mEffectTimeView.setOnClickListener(v -> {
            showTab(true);
            if (!TextUtils.isEmpty(mDraft.videoReversePath)) {
                mReverse = !mReverse;
                play();
            } else {
                reverseClip();
            }
        });
        // Cancelling finishes without setResult, so the caller gets RESULT_CANCELED and sSequences
        // is left unchanged.
        mCancelView.setOnClickListener(v -> finish());
        mSaveView.setOnClickListener(v -> save());
        showTab(false);
        play();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void play() {
        // Each call gives the manager a new source, so a change of direction reloads and
        // re-prepares the clip.
        VideoInput.VideoOptions options = new VideoInput.VideoOptions();
        options.setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        options.setLooping(true);
        options.setAutoStart(true);
        // The clip plays muted unless the draft keeps the original voice.
        options.setVolume(mDraft.isKeepVoice ? 1.0f : 0.0f);
        options.setOnPreparedListener(videoPlayer -> {
            mController.setPlayer(videoPlayer);
            // The player reports milliseconds while the controller counts microseconds, hence the
            // factor of 1000; for example, 2500 ms becomes 2,500,000.
            mController.setReversePlay(mReverse, videoPlayer.getCurrentPosition() * 1000);
            mController.startProgressTimer();
            mTotalTimeView.setText(ListUtils.formatDuration(videoPlayer.getDuration()));
        });
        String path = mReverse ? mDraft.videoReversePath : mDraft.videoPath;
        // A null path is parsed as an empty string, because Uri.parse would throw on null.
        mProcess.setSource(Uri.parse(path == null ? "" : path), options);
        mTipView.setText(mReverse ? R.string.video_effect_reverse_tip : R.string.video_effect_tip);
    }

    /**
     * Makes the reversed copy of the clip through the media editor, then plays it.
     */
    private void reverseClip() {
        // Playback pauses while the reversed copy is written. It resumes only on failure; on
        // success, play() loads the new file instead.
        mProcess.pause();
        showProgressDialog(R.string.video_reversing);
        Flowable.<String>create(emitter -> {
            // A millisecond timestamp makes the output name unique for each attempt.
            String out = BitmapUtils2.getDirectory(3) + System.currentTimeMillis() + "_reverse.mp4";
            // A non-zero return from reverseVideo counts as failure; the thrown exception reaches
            // the error callback instead of a path being emitted.
            if (MediaEditor.getInstance(this).reverseVideo(mDraft.videoPath, out) != 0) {
                throw new IllegalStateException("reversing failed");
            }
            emitter.onNext(out);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain())
                .subscribe(out -> {
                    dismissProgressDialog();
                    // The path is stored on the draft, so later taps only flip the direction and
                    // save() can return it.
                    mDraft.videoReversePath = out;
                    mReverse = true;
                    play();
                }, e -> {
                    e.printStackTrace();
                    dismissProgressDialog();
                    mProcess.resume();
                    ToastUtils.showToast(R.string.video_reverse_failed);
                });
    }

    private void showTab(boolean time) {
        mEffectTimeView.setSelected(time);
        mEffectFilterView.setSelected(!time);
        // INVISIBLE hides the effect list on the time tab but keeps its layout space.
        mFilterList.setVisibility(time ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The six effects, each a filter of its own render at full strength; the editor rebuilds a
     * draft's effects from them by id.
     */
    public static List<FilterExt> createEffects(Context context) {
        // Renders and names pair up by index, so both arrays must keep the same length and order.
        BasicRender[] renders = {new SoulRender(), new GridRender(), new SobelEdgeDetectionRender(),
                new ShakeRender(), new LightedEdgeRender(), new MirrorRender()};
        int[] names = {R.string.video_effect_soul, R.string.video_effect_grid, R.string.video_effect_edge,
                R.string.video_effect_shake, R.string.video_effect_light, R.string.video_effect_mirror};
        List<FilterExt> effects = new ArrayList<>();
        for (int i = 0; i < renders.length; i++) {
            Adjuster adjuster = new Adjuster(renders[i]);
            adjuster.setInitProgress(100);
            FilterExt filter = new FilterExt();
            // Ids run from 1 to 6 by position; for example, the grid render at index 1 gets id 2,
            // so reordering the arrays changes which effect a stored id points to.
            filter.setId(i + 1);
            filter.setName(context.getString(names[i]));
            filter.setAdjuster(adjuster);
            effects.add(filter);
        }
        return effects;
    }

    /**
     * Holding an effect starts a stretch of it at the current position; letting go ends it there.
     */
    private void startEffect(FilterExt effect) {
        // Holding an effect always resumes playback; the segment then opens at the controller's
        // position and the filter goes live on the preview.
        mProcess.resume();
        mCurrentSegment = mController.pushSegment(effect, effect.getId());
        mProcess.addFilter(effect);
    }

    private void stopEffect(FilterExt effect) {
        // The controller's open segment is closed and the live filter removed before the held
        // segment is stored.
        mController.clearSegment();
        mProcess.removeFilter(effect);
        SequenceSeekBar.Segment segment = mCurrentSegment;
        mCurrentSegment = null;
        // A release without a matching press leaves mCurrentSegment null, so nothing is pushed.
        if (segment != null) {
            // The seek-bar bounds are copied into the timeline fields, so the pushed segment
            // carries its start and end in both forms.
            segment.startTime = segment.start;
            segment.endTime = segment.end;
            mProcess.getSequences().push(segment);
        }
        // Filters are rebuilt after each change to the sequences so the preview follows them.
        mProcess.refreshAllFilters();
    }

    private void undo() {
        // Undo first takes the bar's last segment and removes that exact object from the
        // sequences. If the bar has none, the newest sequence entry is popped, and with an empty
        // stack only the refresh happens.
        SequenceSeekBar.Segment segment = mController.popSegment();
        if (segment != null) {
            mProcess.getSequences().remove(segment);
        } else if (!mProcess.getSequences().isEmpty()) {
            mProcess.getSequences().pop();
        }
        mProcess.refreshAllFilters();
    }

    private void save() {
        // The caller's stack is emptied and refilled in place with this screen's sequences; if the
        // caller passed null, only the result intent carries anything back.
        if (sSequences != null) {
            sSequences.clear();
            sSequences.addAll(mProcess.getSequences());
        }
        Intent data = new Intent();
        data.putExtra(KEY_REVERSE, mReverse);
        data.putExtra(KEY_REVERSE_PATH, mDraft.videoReversePath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onStartTracking(SequenceSeekBar seekBar) {
        // Dragging the bar pauses playback, and onStopTracking does nothing, so playback stays
        // paused after the drag.
        mProcess.pause();
    }

    @Override
    public void onSeekProgressChanged(SequenceSeekBar seekBar, int progress, boolean fromUser) {
        // The bar counts microseconds; the time shows minutes and seconds.
        runOnUiThread(() -> mCurrentTimeView.setText(ListUtils.formatDuration(progress / 1000)));
        // In reverse the bar runs against the file: with a max of 10,000,000 and progress of
        // 3,000,000, the position sent is 7,000,000.
        mProcess.updatePosition(mReverse ? seekBar.getMax() - progress : progress);
    }

    @Override
    public void onStopTracking(SequenceSeekBar seekBar) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mProcess.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress timer stops before the manager is destroyed, and clearing sSequences means
        // a later launch uses only the stack it is given.
        mController.stopProgressTimer();
        mProcess.destroy();
        sSequences = null;
    }

    private class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FilterExt> mEffects;

        EffectAdapter(List<FilterExt> effects) {
            mEffects = effects;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous ViewHolder subclass is enough here, since the item keeps no fields of
            // its own.
            return new RecyclerView.ViewHolder(LayoutUtils.inflate(VideoEffectActivity.this,
                    R.layout.item_video_effect)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterExt effect = mEffects.get(position);
            ((TextView) holder.itemView.findViewById(R.id.effect_name)).setText(effect.getName());
            // The listener consumes every event, so one press and release mark exactly one effect
            // stretch; ACTION_CANCEL, for example when the list takes over a scroll, ends the
            // stretch like a release.
            holder.itemView.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setSelected(true);
                        startEffect(effect);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setSelected(false);
                        stopEffect(effect);
                        break;
                    default:
                        break;
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mEffects.size();
        }
    }
}
