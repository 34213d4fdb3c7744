/*
 * Plays a video URL into its own texture through an IjkMediaPlayer, keeps its own PlaybackState in
 * an AtomicReference and pushes each change to an attached PlaybackView. Callers set a source,
 * then call play or autoPlay. startPlayback resumes, restarts or calls prepareAsync, and
 * onPrepared starts the player. A main-looper handler polls the position every 50 ms for progress
 * percent and PlayCallback milestones. The surface comes from the TextureView callbacks, and size
 * changes drive calculateScale.
 */
package com.sina.weibocamera.ui.view.video;

import com.sina.weibocamera.common.base.BaseApplication;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;

import com.danikula.videocache.CacheListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.manager.VideoCacheManager;
import com.sina.weibocamera.common.view.dialog.CommonDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import cn.garlavik.ezpermission.Permission;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放器
 */

public class VideoPlayer extends ScalableTextureView implements TextureView.SurfaceTextureListener, Serializable, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Set to null by release; the public methods that touch this field check for that first.
     */
    private IjkMediaPlayer mediaPlayer;
    private PlaybackView controller;

    private String dataSource;
    private Surface surface;
    /**
     * Last position in ms read by the progress poll; setDataSource sets it back to zero.
     */
    private int currentPosition;
    private IMediaPlayer.OnErrorListener errorListener;
    private PlayCallback playCallback;
    /**
     * While true, startPlayback does nothing and onPrepared resets the player instead of starting
     * it.
     */
    private boolean needJumpPause;
    /**
     * Tracked apart from the native player; getState reports IDLE once the player is released.
     */
    private final AtomicReference<PlaybackState> state = new AtomicReference<>();
    /**
     * A value of 1 or less means unknown, so getDuration asks the player.
     */
    private int duration = 1;

    /**
     * Whether playback resumes once a seek has completed.
     */
    private boolean resumeAfterSeek = true;

    private Activity activity;
    private boolean isLive;

    private SafeHandler handler = new SafeHandler(Looper.getMainLooper());

    /**
     * One-shot flags for onPlayProgress3s and onPlayStarted. setDataSource and each resuming seek
     * clear them, so a replay reports again.
     */
    private boolean reportedThreeSeconds;
    private boolean reportedPlaying;

    /**
     * Last duration read from the player; getDuration returns it once the player is gone.
     */
    private int cachedDuration;
    /**
     * Built on first need and reused; it cannot be cancelled, so the user must choose an option.
     */
    private CommonDialog wifiDialog;

    /**
     * No permission checker is made here; setDataSource creates one on first use.
     */
    public VideoPlayer(Activity context) {
        super(context);
        activity = context;
        initPlayer();
    }

    public VideoPlayer(Activity context, boolean isLive) {
        super(context);
        activity = context;
        this.isLive = isLive;
        checker = new Permission(Permission.STORAGE);
        initPlayer();
    }

    private void initPlayer() {
        super.setSurfaceTextureListener(this);

        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(!isLive);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOption(4, "", 1L);

        state.set(PlaybackState.IDLE);
    }

    /**
     * Clears the position and the one-shot flags. An empty source only resets the native player
     * and leaves the tracked state as it is; a source set without error moves the state to
     * INITIALIZED.
     */
    public void setDataSource(String dataSource) {
        if (null != mediaPlayer) {
            this.dataSource = dataSource;
            currentPosition = 0;
            reportedThreeSeconds = false;
            reportedPlaying = false;
            if (TextUtils.isEmpty(this.dataSource)) {
                mediaPlayer.reset();
            } else {

                if (null == checker) {
                    checker = new Permission(Permission.STORAGE);
                }

                try {
                    // A non-live source with storage permission plays through VideoCacheManager's
                    // proxy URL, with downloadListener told of cache progress; otherwise the raw
                    // URL is used. An already cached source also posts the next-video download
                    // event when online.
                    if (!isLive && checker.isGranted(activity)) {
                        if (isCached() && NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                            EventBusUtils.postEvent("event_download_next_video");
                        }
                        mediaPlayer.setDataSource(VideoCacheManager.getInstance().getProxyUrl(this.dataSource, downloadListener));
                    } else {
                        mediaPlayer.setDataSource(this.dataSource);
                    }

                    mediaPlayer.setLooping(isLive ? false : true);
                    state.set(PlaybackState.INITIALIZED);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private CacheListener downloadListener = (file, source, percentsAvailable) -> {
        if (percentsAvailable == 100) {
            //当前缓存完毕，再加载第二个视频
            if (NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                EventBusUtils.postEvent("event_download_next_video");
            }
        }
    };

    /**
     * Offline, a live stream is refused with a toast, and a non-live video plays only if it is
     * cached. onPlayRequest fires even when startPlayback changed nothing.
     */
    public void play() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
            if (isLive) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                return;
            } else {
                if (!isCached()) {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    return;
                }
            }
        }

        startPlayback();

        if (null != playCallback) {
            playCallback.onPlayRequest();
        }
    }

    /**
     * togglePause resets the player in any state other than STARTED, so this pauses a running
     * video and otherwise returns it to IDLE.
     */
    public void onPlayerClick() {
        if (null != playCallback) {
            playCallback.onPlayRequest();
        }
        togglePause();
    }

    /**
     * 自动播放
     */
    public void autoPlay() {
        if (isLive) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                if (null != controller) {
                    controller.onStateChanged(PlaybackState.IDLE);
                    controller.setLoading(false);
                }
            } else {
                startPlayback();
            }
        } else {

            if (NetworkUtils.isWifiConnected(BaseApplication.instance)) {
                //wifi环境下，自动播放
                if (PlayPermission.mode == PlayPermission.MODE_DENIED) {
                    PlayPermission.mode = PlayPermission.MODE_ALWAYS;
                }
                startPlayback();
            } else if (NetworkUtils.isMobileConnected(BaseApplication.instance)) {

                if (PlayPermission.mode == PlayPermission.MODE_ONCE) {
                    startPlayback();
                } else if (PlayPermission.mode != PlayPermission.MODE_DENIED) {
                    if (null == wifiDialog) {
                        wifiDialog = CommonDialog.builder(activity)
                                .setMessage(R.string.video_play_net_tips, Gravity.CENTER)
                                .setCancelable(false)
                                .setPositiveButton(R.string.auto_play, (dialog1, which) -> {
                                    dialog1.dismiss();
                                    // The mode is static, so after accepting, every player in the
                                    // process autoplays on mobile data without asking.
                                    PlayPermission.mode = PlayPermission.MODE_ONCE;
                                    startPlayback();
                                })
                                .setNegativeButton(R.string.no_auto_play, (dialog1, which) -> {
                                    dialog1.dismiss();
                                    PlayPermission.mode = PlayPermission.MODE_DENIED;
                                })
                                .create();
                    }

                    if (!wifiDialog.isShowing()) {
                        wifiDialog.show();
                    }
                }
            } else if (isCached() && PlayPermission.mode != PlayPermission.MODE_DENIED) {
                startPlayback();
            } else {
                if (PlayPermission.mode == PlayPermission.MODE_DENIED) {
                    PlayPermission.mode = PlayPermission.MODE_ALWAYS;
                }
                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                if (null != controller) {
                    controller.onStateChanged(PlaybackState.IDLE);
                    controller.setLoading(false);
                }
            }
        }
    }

    /**
     * Leaves the player untouched while it is STARTED, while needJumpPause is set or after
     * release, yet still pushes the current state to the controller. PAUSED resumes in place,
     * COMPLETED restarts, IDLE sets the source again, and any other state calls prepareAsync,
     * whose onPrepared starts playback.
     */
    private void startPlayback() {
        if (null != mediaPlayer && state.get() != PlaybackState.STARTED && !needJumpPause) {
            if (isPaused()) {
                mediaPlayer.start();
                state.set(PlaybackState.STARTED);
            } else if (PlaybackState.COMPLETED == state.get()) {
                // 重新播放
                if (mediaPlayer.getCurrentPosition() > 0) {
                    // Makes onSeekComplete restart playback and re-arm the one-shot reports.
                    resumeAfterSeek = true;
                    mediaPlayer.seekTo(0);
                }
                mediaPlayer.start();
                state.set(PlaybackState.STARTED);
            } else if (state.get() == PlaybackState.IDLE) {
                // 如果在IDLE状态，这里需要重新设置surface和dataSource
                mediaPlayer.setSurface(surface);
                setDataSource(dataSource);
                prepareAsync();
            } else {
                prepareAsync();
            }

            startProgressUpdates();
            updateProgress();
        }

        if (null != controller) {
            controller.onStateChanged(state.get());
        }
    }

    /**
     * Example: STARTED becomes PAUSED, while PAUSED, PREPARING or any other state is reset to IDLE
     * instead of resumed.
     */
    public void togglePause() {
        if (null != mediaPlayer && PlaybackState.STARTED == state.get()) {
            mediaPlayer.pause();
            state.set(PlaybackState.PAUSED);
            if (controller != null) {
                controller.onStateChanged(state.get());
            }
        } else if (null != mediaPlayer) {
            reset();
        }
    }

    /**
     * Setting true stops the current video by pausing or resetting it; setting false only lifts
     * the block and does not resume.
     */
    public void setNeedJumpPause(boolean tag) {
        needJumpPause = tag;

        if (needJumpPause) {
            togglePause();
        }
    }

    /**
     * Drops the error listener and sets duration to zero so getDuration asks again; the
     * PlayCallback is kept.
     */
    public void reset() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            state.set(PlaybackState.IDLE);
        }
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        errorListener = null;
        duration = 0;
    }

    /**
     * After this there is no native player: the state is END, the Surface wrapper is released and
     * the callbacks are dropped, so later play calls only notify the controller again.
     */
    public void release() {
        VideoCacheManager.getInstance().registerListener(downloadListener);
        stopProgressUpdates();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            state.set(PlaybackState.END);
        }
        releaseSurface();
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        mediaPlayer = null;
        errorListener = null;
        playCallback = null;
        duration = 0;
    }

    public boolean isPaused() {
        return null != mediaPlayer && PlaybackState.PAUSED == state.get();
    }

    public boolean isPlaying() {
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    /**
     * With a stored value of 1 or less and a live player, both fields are refreshed from the
     * player; if the player still reports 0, 0 comes back and updateProgress sends progress 0.
     */
    public int getDuration() {
        if (duration <= 1 && null != mediaPlayer) {
            duration = (int) mediaPlayer.getDuration();
            cachedDuration = (int) mediaPlayer.getDuration();
        }
        duration = duration <= 1 ? cachedDuration : duration;
        return duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnPlayCallBackListenerListener(PlayCallback playCallBackListener) {
        this.playCallback = playCallBackListener;
    }

    public PlaybackView getController() {
        return controller;
    }

    public void setController(PlaybackView mediaController) {
        this.controller = mediaController;
        if (controller != null) {
            controller.setPlayer(this);
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Reports IDLE after release, even though the tracked value is END.
     */
    public PlaybackState getState() {
        return mediaPlayer != null ? state.get() : PlaybackState.IDLE;
    }

    /**
     * Zero sizes and repeats of the current size are ignored; a new size goes into the inherited
     * fields and the transform is recomputed.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (width != 0 && height != 0 && (videoHeight != height || videoWidth != width)) {
            videoWidth = width;
            videoHeight = height;
            calculateScale();
        }
    }

    /**
     * If the block was set during preparation, the prepared player is reset instead of started.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (needJumpPause) {
            reset();
        } else {
            if (null != mediaPlayer) {
                state.set(PlaybackState.STARTED);
                mediaPlayer.start();

                startProgressUpdates();

                if (controller != null) {
                    controller.onStateChanged(state.get());
                }
            }
        }
    }

    /**
     * A non-live video seeks to 0 with resumeAfterSeek false, so onSeekComplete does not restart
     * it. The tracked state stays COMPLETED while the controller shows IDLE, and the next
     * startPlayback starts from the beginning.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        state.set(PlaybackState.COMPLETED);
        if (controller != null) {
            controller.setProgress(100);
        }

        if (!isLive && null != mediaPlayer) {
            //直播类视频播放完毕后不做处理
            if (controller != null) {
                controller.reset();
            }
            resumeAfterSeek = false;
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Buffering pauses the progress poll and the end of buffering resumes it; nothing happens
     * without a controller. Returning false leaves the info unhandled.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (controller != null) {
            switch (what) {
                // 视频开始渲染
                case 3: {
                    controller.hideCover();
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    controller.setLoading(true);
                    stopProgressUpdates();
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    controller.setLoading(false);
                    startProgressUpdates();
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Notifies the controller before the external error listener. prepareAsync also reaches this
     * method, passing -1001 for both codes.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mp.stop();
        state.set(PlaybackState.ERROR);
        stopProgressUpdates();
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    /**
     * Acts only when resumeAfterSeek is set. In that case it clears the one-shot flags so the new
     * run reports again, calls onSeekComplete2, restarts playback and refreshes the duration.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (resumeAfterSeek) {
            reportedPlaying = false;
            reportedThreeSeconds = false;
            if (null != playCallback) {
                playCallback.onSeekComplete2();
            }
            mp.start();
            getDuration();
            state.set(PlaybackState.STARTED);
            if (controller != null) {
                controller.onStateChanged(state.get());
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        calculateScale();
        setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        calculateScale();
    }

    /**
     * The texture is released here; returning false tells TextureView that the listener takes care
     * of that release.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        setSurface(null);
        surface.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * PREPARING is set before the call; an IllegalStateException goes to onError, which moves the
     * state to ERROR.
     */
    private void prepareAsync() {
        try {
            state.set(PlaybackState.PREPARING);
            if (null != mediaPlayer) {
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            onError(mediaPlayer, -1001, -1001);
        }
    }

    /**
     * Clears pending ticks before posting a new one at once.
     */
    private void startProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Each tick posts a position read and schedules the next tick 50 ms later, so polling goes on
     * until stopProgressUpdates. Progress is a percent: position 4500 of 15000 ms gives 30. While
     * playing, onPlayStarted fires on the first tick and onPlayProgress3s once the position
     * reaches 3000 ms.
     */
    private void updateProgress() {
        handler.post(() -> {
            if (null != mediaPlayer) {
                currentPosition = (int) mediaPlayer.getCurrentPosition();
                if (controller != null && isPlaying()) {
                    int duration = getDuration();
                    controller.setProgress(duration > 0 ? currentPosition * 100 / duration : 0);

                    if (currentPosition >= 3000 && !reportedThreeSeconds && null != playCallback) {
                        playCallback.onPlayProgress3s();
                        reportedThreeSeconds = true;
                    }

                    if (!reportedPlaying && null != playCallback) {
                        playCallback.onPlayStarted();
                        reportedPlaying = true;
                    }
                }
            }
        });
        handler.postDelayed(progressUpdater, 50L);
    }

    /**
     * A new texture releases the previous Surface wrapper and stores a new one, which
     * startPlayback reattaches after a reset; null only detaches the player.
     */
    private void setSurface(SurfaceTexture surface) {
        if (null != mediaPlayer) {
            if (surface != null) {
                releaseSurface();
                this.surface = new Surface(surface);
                mediaPlayer.setSurface(this.surface);
            } else {
                mediaPlayer.setSurface(null);
            }
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private Runnable progressUpdater = () -> updateProgress();
    private Permission checker;

    public boolean isCached() {
        return VideoCacheManager.getInstance().isCached(dataSource);
    }

    /**
     * onPlayRequest fires from play and onPlayerClick, onPlayStarted and onPlayProgress3s fire
     * once per run from the poll, and onSeekComplete2 fires on each resuming seek.
     */
    public interface PlayCallback {
        void onSeekComplete2();

        void onPlayRequest();

        void onPlayStarted();

        void onPlayProgress3s();
    }
}
