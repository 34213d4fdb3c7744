/*
 * Full-screen player for one JsonVideo passed in through the intent. It uses video.getVideoUrl()
 * on Wi-Fi and videoLd otherwise, and starts playback only when the network is reachable or the
 * video is in the download cache. A connectivity receiver and a progress listener pause playback
 * when the connection drops and there is no cached copy, setting resumeWhenConnected so onResume
 * can restart it. onPause records the player state and position, and onDestroy posts them on the
 * EventBus as a VideoPositionEvent.
 */
package com.sina.weibocamera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garlavik.library.core.network.NetworkUtils;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.event.VideoPositionEvent;
import com.sina.weibocamera.model.json.JsonVideo;
import com.sina.weibocamera.ui.view.video.DownloadManager;
import com.sina.weibocamera.ui.view.video.PlaybackStates;
import com.sina.weibocamera.ui.view.video.VideoController;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.view.video.VideoProgressListener;
import com.sina.weibocamera.utils.ScreenUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class VideoActivity extends BaseActivity {

    @BindView({R.id.video_view})
    VideoPlayer mVideoPlayer;
    @BindView({R.id.video_controller})
    VideoController mController;

    private String videoUrl;
    private String coverUrl;
    private String objectId;

    private PlaybackStates.PlaybackState playerState;
    private int playPosition;
    private JsonVideo video;
    // Set when playback was paused by this activity, so it can be resumed later
    private boolean resumeWhenConnected = false;

    // Stops playback when the network is lost and the video is not available locally
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a lost connection with no cached copy matters here; the player is paused, its
            // controller is put in the error state, and the flag is set so a later onResume
            // restarts it.
            if (!NetworkUtils.isNetworkAvailable(VideoActivity.this) && !DownloadManager.getInstance().getVideoCache().isCached(objectId)) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.pause();
                    mVideoPlayer.getController().setState(PlaybackStates.PlaybackState.ERROR);
                    resumeWhenConnected = true;
                }
            }
        }
    };

    private void setupPlayer() {
        if (TextUtils.isEmpty(coverUrl)) {
            mController.getCoverView().setBackgroundColor(Color.TRANSPARENT);
        } else {
            mController.getCoverView().setVisibility(View.VISIBLE);
            ImageLoader2.load(coverUrl)
                    .placeholder(R.color.color_common_black_ff000000)
                    .animate(true)
                    .into(mController.getCoverView());
        }
        // The duration is multiplied by 1000 before it becomes the default total time, so a
        // videoDuration of 15 gives 15000.
        mController.setDefaultTotalTime(video.videoDuration * 1000);
        mController.setPlayStartListener(new VideoController.PlayStartListener() {
            @Override
            public void onPlayStart() {
                // Play requests from the controller are ignored while offline unless the video is
                // in the download cache.
                if ((NetworkUtils.isNetworkAvailable(VideoActivity.this) || DownloadManager.getInstance().getVideoCache().isCached(objectId))) {
                    mVideoPlayer.start();
                }
            }
        });

        mVideoPlayer.setController(mController);
        mVideoPlayer.setProgressListener(new VideoProgressListener() {
            @Override
            public void onProgress(int maxProgress, int progress) {
                // Checked on every progress tick, so a dropped connection during playback is
                // caught even apart from the broadcast receiver.
                if (mVideoPlayer != null && mVideoPlayer.isPlaying()
                        && !NetworkUtils.isNetworkAvailable(VideoActivity.this)
                        && !DownloadManager.getInstance().getVideoCache().isCached(objectId)) {
                    mVideoPlayer.pause();
                    resumeWhenConnected = true;
                }
            }
        });
    }

    /**
     * The caller passes the video and the position to start from; onCreate reads both back under
     * the same extra keys.
     */
    public static void start(Context context, JsonVideo video, int playedPosition) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("json_video", video);
        intent.putExtra("video_position", playedPosition);
        context.startActivity(intent);
    }

    @OnClick({R.id.video_close})
    protected void onCloseClick() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);

        // Without the video extra there is nothing to play, so the activity finishes before any
        // view setup or receiver registration.
        video = (JsonVideo) getIntent().getSerializableExtra("json_video");
        if (video == null) {
            ToastUtils.showShortTextToast(R.string.video_url_error);
            finish();
            return;
        }

        int playedPosition = getIntent().getIntExtra("video_position", 0);

        // On Wi-Fi the URL from getVideoUrl is used, otherwise the videoLd field; an empty result
        // is handled further down.
        if (NetworkUtils.isWifiConnected(this)) {
            videoUrl = video.getVideoUrl();
        } else {
            videoUrl = video.videoLd;
        }
        coverUrl = video.imageUrl;
        objectId = video.objectId;

        ImageView imageView = mController.getCoverView();
        float screenHeight = ScreenUtils.getScreenHeight(),
                screenWidth = ScreenUtils.getScreenWidth();
        // Compares the cover's height-to-width ratio with the screen's. A cover 1000 wide and 2000
        // high gives 2.0, against about 1.78 for a 1080x1920 screen, so it is cropped to fill; a
        // relatively wider cover is fitted whole instead.
        float ratio1 = video.imageHeight / video.imageWidth;
        float ratio2 = screenHeight / screenWidth;
        if (ratio1 > ratio2) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // An empty URL finishes the activity without registering the receiver; onDestroy checks
        // the same field to skip unregistering.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showShortTextToast(R.string.video_url_error);
            finish();
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(networkReceiver, intentFilter);
            setupPlayer();

            // setVideo gets the start position read from the intent; when offline and uncached,
            // start is not called here and the controller's play request stays gated by the same
            // check.
            mVideoPlayer.setVideo(videoUrl, playedPosition, objectId, false);
            if ((NetworkUtils.isNetworkAvailable(this) || DownloadManager.getInstance().getVideoCache().isCached(objectId))) {
                mVideoPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TextUtils.isEmpty(videoUrl)) {
            // Setup never completed, so the receiver was not registered
            return;
        }
        unregisterReceiver(networkReceiver);
        // Reports where playback stopped: START and PREPARE send the saved position flagged true,
        // PAUSE sends it flagged false, and every other state sends -1 with false.
        switch (playerState) {
            case START:
            case PREPARE:
                EventBus.getDefault().post(new VideoPositionEvent(videoUrl, playPosition, true));
                break;
            case PAUSE:
                EventBus.getDefault().post(new VideoPositionEvent(videoUrl, playPosition, false));
                break;
            default: {
                EventBus.getDefault().post(new VideoPositionEvent(videoUrl, -1, false));
                break;
            }
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The state is read before the pause call below, so a video that was playing is recorded
        // with its state as it was, not the state the pause leaves.
        playerState = mVideoPlayer.getState();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            resumeWhenConnected = true;
        }
        // The position is read after pausing so it matches where playback actually stopped.
        playPosition = mVideoPlayer.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when this activity paused the video, the player is still paused, the video
        // is reachable and the screen is on; the flag is cleared first so one pause leads to at
        // most one restart.
        if ((NetworkUtils.isNetworkAvailable(this) || DownloadManager.getInstance().getVideoCache().isCached(objectId))) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (resumeWhenConnected && mVideoPlayer.isPaused() && pm.isScreenOn()) {
                resumeWhenConnected = false;
                mVideoPlayer.start();
            }
        }
    }
}
