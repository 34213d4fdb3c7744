/*
 * Plays a chosen music track in a loop alongside the video preview and shows it on the music
 * button. The button opens MusicChooseActivity without asking for a result; the choice comes back
 * as a CutMusicInfoEvent on the event bus, received only between onCreate and onDestroy. That
 * event writes the track and its cut path into the model, then showMusic and preparePlayer redraw
 * the button and rebuild the MediaPlayer. The SegmentListener callbacks start or pause that player
 * as the video plays or stops, guarded by mPrepared.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.ui.activity.music.MusicChooseActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentListener;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.util.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The music of the clip: opens the music picker, takes the chosen and cut track from the
 * CutMusicInfoEvent into the model and plays it along with the video.
 */
public class VideoMusicSegment extends BasePresenter2<VideoSegmentModel> implements SegmentListener {

    @BindView(R.id.music_btn)
    RelativeLayout mMusicButton;
    @BindView(R.id.music_cover)
    ImageView mMusicCover;
    @BindView(R.id.music_cover_mask)
    ImageView mMusicCoverMask;
    @BindView(R.id.music_name)
    TextView mMusicName;

    private MediaPlayer mMusicPlayer;
    /**
     * True only after the current player has finished prepareAsync; it is false whenever
     * mMusicPlayer is null, and every start, pause and isPlaying call waits on it.
     */
    private boolean mPrepared;

    public VideoMusicSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        mMusicButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MusicChooseActivity.class);
            intent.putExtra(MusicChooseActivity.KEY_IS_FROM_CAMERA, false);
            activity.startActivity(intent);
        });
        // The model's saved music is shown and prepared at once, so a reopened draft plays its
        // track.
        showMusic();
        preparePlayer();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events arrive only from here until onDestroy unregisters, not from construction.
        EventBusUtils.registerSafely(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
        // The player is freed and mPrepared reset, so a later start or pause callback does
        // nothing.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
            mPrepared = false;
        }
    }

    /**
     * A track picked for the editor (not for the camera) replaces the clip's music.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        if (event.mIsFromCamera) {
            return;
        }
        model.setCameraMusic(false);
        model.setMusic(event.mMusic);
        model.setMusicPath(event.mCutMusicPath);
        // The button and the player are rebuilt from the model just written, so the new track
        // replaces the old one at once.
        showMusic();
        preparePlayer();
    }

    private void showMusic() {
        Music music = model.getMusic();
        if (music != null) {
            mMusicName.setText(music.name);
            mMusicCoverMask.setVisibility(View.VISIBLE);
            ImageLoader2.load(music.photo).placeholder(R.drawable.music_cover_img_default)
                    .into(mMusicCover);
        } else {
            mMusicName.setText(R.string.camera_music);
            mMusicCoverMask.setVisibility(View.GONE);
            mMusicCover.setImageResource(R.drawable.music_cover_img_default);
        }
    }

    /**
     * Loops the music file from its start, playing unless the video is paused.
     */
    private void preparePlayer() {
        // The old player is released first, so two tracks never play together, and mPrepared
        // drops, so nothing touches the new player before its prepare finishes.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        mPrepared = false;
        String path = model.getMusicPath();
        // With no path the segment stays silent and mMusicPlayer stays null.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            mMusicPlayer = new MediaPlayer();
            mMusicPlayer.setDataSource(path);
            mMusicPlayer.setLooping(true);
            // This runs once preparing is done; if the video is paused by then, the track is left
            // ready and unstarted until onResumed or onPlayed.
            mMusicPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                if (!model.paused) {
                    mp.start();
                }
            });
            mMusicPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or an unreadable file lands here; the player is released and dropped,
            // leaving the same state as with no music.
            e.printStackTrace();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    private void pauseMusic() {
        // mPrepared is checked first, so isPlaying is never called on a null or unprepared player.
        if (mPrepared && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
    }

    private void startMusic() {
        if (mPrepared && !mMusicPlayer.isPlaying()) {
            mMusicPlayer.start();
        }
    }

    @Override
    public void onResumed() {
        // The music is not seeked with the video: starting after a pause resumes it where it
        // stopped.
        startMusic();
    }

    @Override
    public void onPlayed() {
        startMusic();
    }

    @Override
    public void onStopped() {
        pauseMusic();
    }

    @Override
    public void onPaused() {
        pauseMusic();
    }
}
