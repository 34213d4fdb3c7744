/*
 * Previews one track from the intent and lets the user choose a start point by scrolling a wave
 * view, then writes a copy of the track from that point and posts it. loadMusic fetches the stream
 * address when the track has none, download fetches the file, and play prepares a looping
 * MediaPlayer that starts at the current start point. Scrolling the wave updates mStartMs, which
 * playback reads on prepare and on resume, and which cutMusic uses as the cut point. cutMusic
 * needs the downloaded file; it trims on a background thread and, on success, posts a
 * CutMusicInfoEvent and closes.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.MusicStream;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.ui.view.music.MusicWaveView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.ObservableScrollView;
import com.sina.weibocamera.common.view.RoundedImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Plays one track and lets the user pick where the clip's music starts by scrolling its wave; the
 * toolbar's use button cuts the track from that point and hands it on as a CutMusicInfoEvent,
 * which closes the pickers.
 */
public class MusicPlayActivity extends BaseActivity {
    /**
     * Intent extra holding the serialized Music; without it the screen closes at once.
     */
    public static final String KEY_MUSIC = "key_music";

    RoundedImageView mSongCover;
    TextView mSongName;
    TextView mSingerName;
    TextView mTotalTime;
    ImageView mBg;
    ImageView mCancel;
    LinearLayout mCutMusic;
    ErrorView mEmptyView;
    ImageView mPlayView;
    LottieAnimationView mAnimationView;
    ObservableScrollView mWaveScroll;
    MusicWaveView mWaveView;
    TextView mTip;
    TextView mStartPoint;

    private Music mMusic;
    /**
     * Read from the intent and passed unchanged into the posted event.
     */
    private boolean mIsFromCamera;
    private MediaPlayer mPlayer;
    /**
     * True only between a finished prepare and the next release; it guards every use of mPlayer
     * outside play, because mPlayer may be null or still preparing.
     */
    private boolean mPrepared;
    /** Where the cut starts, in milliseconds. */
    private int mStartMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        ButterKnife.bind(this);

        mMusic = (Music) getIntent().getSerializableExtra(KEY_MUSIC);
        mIsFromCamera = getIntent().getBooleanExtra(MusicChooseActivity.KEY_IS_FROM_CAMERA, false);
        // Nothing below works without a track, so the screen finishes and returns before any view
        // setup.
        if (mMusic == null) {
            finish();
            return;
        }
        mSongName.setText(mMusic.name);
        // Artist names are joined with single spaces and trimmed to drop the trailing one; a null
        // list gives an empty label.
        StringBuilder artist = new StringBuilder();
        if (mMusic.artist != null) {
            for (String s : mMusic.artist) {
                artist.append(s).append(" ");
            }
        }
        mSingerName.setText(artist.toString().trim());
        // mMusic.duration is in seconds; it is turned into milliseconds here and for the wave
        // view.
        mTotalTime.setText(ListUtils.formatDuration(mMusic.duration * 1000L));
        ImageLoader2.load(mMusic.photo).placeholder(R.drawable.music_cover_img_default).into(mSongCover);
        ImageLoader2.load(mMusic.photo).mode(ImageLoader2.MODE_BLUR).into(mBg);
        mWaveView.setDuration(mMusic.duration * 1000);
        mWaveScroll.setOnScrollChangedListener((x, y, oldX, oldY) -> {
            // The width is floored at 1 so an unmeasured wave view cannot cause a division by
            // zero.
            int width = Math.max(mWaveView.getWidth(), 1);
            // Maps the scroll offset to a time in proportion to the wave width, in long
            // arithmetic: a 200 s track on a 2000-pixel wave scrolled 500 pixels gives 500 * 200 *
            // 1000 / 2000 = 50 000 ms.
            mStartMs = (int) ((long) x * mMusic.duration * 1000 / width);
            showStartPoint();
        });
        // Shows the start point once before any scroll, when mStartMs is still 0.
        showStartPoint();

        mCancel.setOnClickListener(v -> finish());
        mCutMusic.setOnClickListener(v -> cutMusic());
        mPlayView.setOnClickListener(v -> togglePlay());
        // Tapping the error view retries the whole load.
        mEmptyView.setOnClickListener(v -> loadMusic());
        loadMusic();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void showStartPoint() {
        mStartPoint.setText(getString(R.string.music_start_point, ListUtils.formatDuration(mStartMs)));
    }

    /**
     * The loading animation and the play button share one spot; exactly one of them is visible.
     */
    private void showLoading(boolean loading) {
        mAnimationView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mPlayView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * The stream address comes from the server when the list left it out; the file is then
     * downloaded into the music cache and played.
     */
    private void loadMusic() {
        // Clears any earlier error before a fresh attempt, so a retry starts from a clean state.
        mEmptyView.setState(ErrorView.STATE_NONE);
        showLoading(true);
        // With a url already known, the server request is skipped.
        if (!TextUtils.isEmpty(mMusic.url)) {
            download();
            return;
        }
        MusicApi.getInstance().getMusic(mMusic.id).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<MusicStream>(this) {
                    @Override
                    protected void onSuccess(MusicStream result) {
                        // The stream is stored on mMusic, so a retry after a later download
                        // failure skips the request.
                        mMusic.url = result.stream;
                        download();
                    }

                    @Override
                    protected boolean showError(com.sina.weibocamera.common.network.request.ApiException e) {
                        showLoading(false);
                        mEmptyView.setState(ErrorView.STATE_ERROR);
                        // Shows the error view, then leaves the usual error handling to the base
                        // subscriber.
                        return super.showError(e);
                    }
                });
    }

    /**
     * Callbacks are requested on the UI thread, so play and the view updates run there; statuses
     * other than done and failed are ignored.
     */
    private void download() {
        Downloader downloader = new Downloader(BaseApplication.instance);
        downloader.setUseCache(true);
        downloader.setCallbackOnUiThread(true);
        downloader.download(mMusic, (entity, status) -> {
            if (status == Downloader.STATUS_DONE) {
                play();
            } else if (status == Downloader.STATUS_FAILED) {
                showLoading(false);
                mEmptyView.setState(ErrorView.STATE_ERROR);
                ToastUtils.showToast(R.string.music_load_error);
            }
        });
    }

    private void play() {
        // A track that arrives after the screen is gone would play with nothing to stop it.
        if (isDestroyed()) {
            return;
        }
        try {
            // Any earlier player is released first, so a retry never leaves two players running.
            releasePlayer();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mMusic.getFinalPath());
            // Looping keeps the preview going until paused.
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(mp -> {
                // mPrepared is set here rather than after prepareAsync, because the player cannot
                // be started or queried until preparation completes.
                mPrepared = true;
                showLoading(false);
                mp.seekTo(mStartMs);
                mp.start();
                mPlayView.setSelected(true);
            });
            // Preparation runs asynchronously, so the loading animation stays up until the
            // listener above fires.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            showLoading(false);
            ToastUtils.showToast(R.string.music_load_error);
        }
    }

    /**
     * Ignored until prepared. Resuming seeks back to mStartMs, so playback always restarts at the
     * chosen cut point, not where it was paused.
     */
    private void togglePlay() {
        if (!mPrepared) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayView.setSelected(false);
        } else {
            mPlayer.seekTo(mStartMs);
            mPlayer.start();
            mPlayView.setSelected(true);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when there is no player, so togglePlay and onPause stop touching it.
        mPrepared = false;
    }

    /**
     * Writes the track from the start point on into a file of its own and posts it.
     */
    private void cutMusic() {
        // The cut reads the local file, so it is refused until the track is in the cache.
        if (!mMusic.haveCache()) {
            ToastUtils.showToast(R.string.music_downloading);
            return;
        }
        showProgressDialog(R.string.music_cutting);
        // Converted to microseconds for MediaExtractor before leaving the main thread: 50 000 ms
        // becomes 50 000 000 µs.
        long startUs = mStartMs * 1000L;
        Flowable.<String>create(emitter -> {
            // A start of 0 needs no cut, so the cached file itself is posted. Otherwise the name
            // carries the id and the start, e.g. id 42 at 50 000 ms gives 42_50000.mp3, so the
            // same cut always gets the same name.
            String out = mStartMs > 0 ? BitmapUtils2.getDirectory(3) + mMusic.id + "_" + mStartMs + ".mp3"
                    : mMusic.getFinalPath();
            if (mStartMs > 0) {
                cutAudio(mMusic.getFinalPath(), out, startUs);
            }
            emitter.onNext(out);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain())
                .subscribe(path -> {
                    // Runs on the main thread; the event carries the track, the path of the cut
                    // file and the from-camera flag.
                    dismissProgressDialog();
                    CutMusicInfoEvent event = new CutMusicInfoEvent();
                    event.mMusic = mMusic;
                    event.mCutMusicPath = path;
                    event.mIsFromCamera = mIsFromCamera;
                    EventBusUtils.postEvent(event);
                    finish();
                }, e -> {
                    // An IOException from cutAudio ends up here; the screen stays open so the user
                    // can try again.
                    e.printStackTrace();
                    dismissProgressDialog();
                    ToastUtils.showToast(R.string.music_load_error);
                });
    }

    /**
     * Copies the frames of an MP3 file from startUs on; MP3 frames carry their own headers, so the
     * copy plays as a shorter MP3.
     */
    private static void cutAudio(String src, String dst, long startUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(src);
            // Only track 0 is read, so the source is taken to have its audio as its first track.
            extractor.selectTrack(0);
            // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before startUs, so the copy may
            // begin slightly before the chosen point.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // One 256 KB buffer is reused for every sample, and the array of the same size lets
            // each sample be written to the stream.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            byte[] bytes = new byte[buffer.capacity()];
            try (FileOutputStream out = new FileOutputStream(dst)) {
                int size;
                // readSampleData returns a negative size at end of stream, which ends the loop.
                // Each sample is copied to the array and the buffer cleared for the next read,
                // then the raw bytes are appended with no container around them.
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    buffer.get(bytes, 0, size);
                    buffer.clear();
                    out.write(bytes, 0, size);
                    extractor.advance();
                }
            }
        } finally {
            // Released in finally, so the extractor is freed whether the copy completes or throws.
            extractor.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a prepared, playing player is paused, so the button shows play again when the user
        // returns.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayView.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here also clears mPrepared, so nothing touches the player afterwards.
        releasePlayer();
    }

    @Override
    public String getPageId() {
        return "10000599";
    }
}
