/*
 * Builds the video editor from a draft passed as JSON in the launching intent, with an optional
 * serialized list of stickers. onCreate decodes the draft, or uses an empty one, and wraps it in
 * one shared VideoSegmentModel. It gives the model a VideoFilterManager as its player, then builds
 * eleven presenters on that model and wires them to each other through setters. The presenters sit
 * in one list, so onCreate, onActivityResult and onDestroy reach each of them in the order they
 * were added. Playback starts only after every presenter's onCreate has run, and the player is
 * destroyed only after every presenter's onDestroy.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.process.VideoFilterManager;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoBeautySegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoDraftSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoEffectSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoMusicSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoPublishSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoSaveSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoSegmentModel;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoSegmentPresenter;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoShareSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoTextSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoToolbarSegment;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoVoiceSegment;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.manager.LocationTracker;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessTextureView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Editor of a recorded or picked clip: plays it looping through its filters and effects, and hosts
 * the segments for music, effects, text, beauty, the original voice, saving, sharing, drafts and
 * publishing. All of them work on one VideoSegmentModel around the draft.
 */
public class VideoEditActivity extends BaseActivity {
    /**
     * Intent extra that holds the draft as JSON text; VideoEffectActivity reads the draft under
     * the same key.
     */
    public static final String KEY_DRAFT = "key_draft";
    /**
     * Intent extra that holds a serializable ArrayList of sticker info; it is null when a saved
     * draft is reopened.
     */
    public static final String KEY_STICKERS = "key_stickers";

    ProcessRelativeContainer mPreviewLayout;
    ImageView mBack;

    private VideoSegmentModel mModel;
    private VideoSegmentPresenter mPresenter;
    private VideoVoiceSegment mVoiceSegment;
    /**
     * Every presenter, in the order the lifecycle calls are forwarded to them; the order of the
     * add calls in onCreate sets that order.
     */
    private List<BasePresenter2> mSegments = new ArrayList<>();

    /**
     * Opens the editor on a clip the camera recorded; the draft carries the clip, its reversed copy
     * and what was chosen while recording, the stickers the beauty levels used then.
     */
    public static void launch(Context context, VideoDraft draft, ArrayList<CameraActivity.StickerInfo> stickers) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        // The draft travels as JSON text, so onCreate must parse it back; a null sticker list is
        // stored as null and read back as null.
        intent.putExtra(KEY_DRAFT, JsonUtils.toJson(draft));
        intent.putExtra(KEY_STICKERS, stickers);
        context.startActivity(intent);
    }

    /**
     * Reopens a saved draft.
     */
    public static void launchByDraft(Context context, VideoDraft draft) {
        // With null stickers, onCreate adds nothing to the model's listeners.
        launch(context, draft, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);

        // When fromJson returns null, an empty VideoDraft is used instead, so the model is never
        // built on null.
        VideoDraft draft = JsonUtils.fromJson(getIntent().getStringExtra(KEY_DRAFT), VideoDraft.class);
        mModel = new VideoSegmentModel(draft != null ? draft : new VideoDraft());
        // This cast is unchecked, hence the suppression on onCreate; it expects the list that
        // launch wrote.
        ArrayList<CameraActivity.StickerInfo> stickers =
                (ArrayList<CameraActivity.StickerInfo>) getIntent().getSerializableExtra(KEY_STICKERS);
        if (stickers != null) {
            // The stickers are appended to the model's listeners, after whatever the model already
            // holds.
            mModel.listeners.addAll(stickers);
        }
        // The player must be set before the presenters are built below: each one gets the model,
        // and VideoBeautySegment's constructor already applies the draft's filter and levels to
        // model.player.
        mModel.player = new VideoFilterManager(mPreviewLayout, (ProcessTextureView) findViewById(R.id.processing_view));

        // All presenters share this one model instance, so a choice made in one of them, such as
        // the filter id or a beauty level, is visible to the others.
        mPresenter = new VideoSegmentPresenter(this, mModel);
        VideoToolbarSegment toolbarSegment = new VideoToolbarSegment(this, mModel);
        mVoiceSegment = new VideoVoiceSegment(this, mModel);
        VideoDraftSegment draftSegment = new VideoDraftSegment(this, mModel);
        VideoMusicSegment musicSegment = new VideoMusicSegment(this, mModel);
        VideoTextSegment textSegment = new VideoTextSegment(this, mModel);
        VideoEffectSegment effectSegment = new VideoEffectSegment(this, mModel);
        VideoBeautySegment beautySegment = new VideoBeautySegment(this, mModel);
        VideoSaveSegment saveSegment = new VideoSaveSegment(this, mModel);
        VideoShareSegment shareSegment = new VideoShareSegment(this, mModel);
        VideoPublishSegment publishSegment = new VideoPublishSegment(this, mModel);

        // The music follows the video: it pauses and resumes with the player and while combining.
        mPresenter.setListener(musicSegment);
        saveSegment.setSaveCallback(musicSegment);
        shareSegment.setToolbar(musicSegment);
        // The texts laid over the clip become the watermarks of every export.
        saveSegment.setSaveListener(textSegment);
        shareSegment.setClipSource(textSegment);
        publishSegment.setShareListener(textSegment);
        // The share and publish paths and the effect presenter call back into mPresenter, the
        // presenter that play() starts below.
        shareSegment.setPanel(mPresenter);
        effectSegment.setPlayback(mPresenter);
        publishSegment.setPublishCallback(mPresenter);
        publishSegment.setPublishBarController(toolbarSegment);
        // Publishing keeps a draft of the clip in the background first.
        publishSegment.setCoverListener(draftSegment);
        // publishSegment receives onHide when the beauty tool opens and onShow when it closes.
        beautySegment.setStateListener(publishSegment);

        mSegments.add(mPresenter);
        mSegments.add(toolbarSegment);
        mSegments.add(mVoiceSegment);
        mSegments.add(draftSegment);
        mSegments.add(musicSegment);
        mSegments.add(textSegment);
        mSegments.add(effectSegment);
        mSegments.add(beautySegment);
        mSegments.add(saveSegment);
        mSegments.add(shareSegment);
        mSegments.add(publishSegment);
        // Each presenter's onCreate runs only after all the wiring above, so every cross-reference
        // is set before any presenter starts.
        for (BasePresenter2 segment : mSegments) {
            segment.onCreate(savedInstanceState);
        }

        mBack.setOnClickListener(v -> onBackPressed());
        EventBusUtils.registerSafely(this);

        // Playback and the voice refresh come last, once every presenter has set up its state.
        mPresenter.play();
        mVoiceSegment.refresh();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location goes with the published post.
        LocationTracker.getInstance().setReceiving(true);
        mPresenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop whenever the editor leaves the foreground, matching the call in
        // onResume.
        LocationTracker.getInstance().setReceiving(false);
        mPresenter.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to every presenter, so each presenter must check requestCode itself
        // and ignore results it did not ask for.
        for (BasePresenter2 segment : mSegments) {
            segment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event subscription is removed before the presenters are torn down.
        EventBusUtils.unregisterSafely(this);
        for (BasePresenter2 segment : mSegments) {
            segment.onDestroy();
        }
        // The player is destroyed last, so model.player is still usable during every presenter's
        // onDestroy.
        mModel.player.destroy();
    }

    /**
     * A draft saved by hand, or a finished publish, closes the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Only this exact string finishes the activity; any other String posted on the bus is
        // ignored.
        if ("event_weibo_close_activity".equals(event)) {
            finish();
        }
    }

    @Override
    public String getPageId() {
        return "30000013";
    }
}
