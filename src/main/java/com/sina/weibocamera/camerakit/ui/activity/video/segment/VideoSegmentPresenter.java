/*
 * Drives looping preview playback of a segment from its VideoSegmentModel: play picks the forward
 * or reverse file and configures the player, while resume and pause toggle the player, the model's
 * paused flag and the SegmentListener callbacks. While playing, a Timer pushes the current
 * position to model.player on the UI thread. ControlVideoEvent messages from EventBus, received
 * between onCreate and onDestroy, pause or resume playback from elsewhere. setListener must be
 * called before resume, pause or such an event, as the listener is used without a null check.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.net.Uri;
import android.os.Bundle;

import com.sina.weibocamera.camerakit.model.event.ControlVideoEvent;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentListener;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentPlayback;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.weibo.image.media.video.VideoInput;
import com.weibo.image.media.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoSegmentPresenter extends BasePresenter2<VideoSegmentModel> implements SegmentPlayback {

    private SegmentListener listener;
    private Timer timer;

    public VideoSegmentPresenter(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
    }

    public void setListener(SegmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        resume();
    }

    @Override
    public void onResume() {
        super.onResume();
        pause();
    }

    @Override
    public void play() {
        // Stops updates for the old source; the prepared callback restarts them once the new one
        // is ready.
        cancelTimer();

        VideoInput.VideoOptions options = new VideoInput.VideoOptions();
        options.setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        options.setLooping(true);
        // A paused model loads the video without starting it.
        options.setAutoStart(!model.paused);
        options.setVolume(model.isKeepVoice() ? 1.0f : 0.0f);
        options.setOnPreparedListener(videoPlayer -> {
            if (!model.paused) {
                startTimer();
            } else {
                model.player.pause();
            }
        });
        // Reverse mode reads the reverse path; neither path is checked before Uri.parse.
        if (model.isReverse()) {
            model.player.setSource(Uri.parse(model.getVideoReversePath()), options);
        } else {
            model.player.setSource(Uri.parse(model.getVideoPath()), options);
        }
    }

    private void startTimer() {
        // Cancelling the old timer first keeps a single timer ticking even if resume runs twice.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Pushes the player's position to the filter every 10 ms, in microseconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own thread, so the player is read on the UI thread
                // instead.
                activity.runOnUiThread(() -> {
                    try {
                        VideoPlayer videoPlayer = model.player.getInput().getPlayer();
                        if (videoPlayer != null) {
                            // Example: a position of 1500 is sent as 1,500,000.
                            model.player.updatePosition((long) (videoPlayer.getCurrentPosition() * 1000));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 0, 10);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public void resume() {
        // Only a paused, unlocked segment is really resumed, while the timer restarts in every
        // case.
        if (model.paused && !model.locked) {
            listener.onResumed();
            model.player.resume();
            model.paused = false;
        }
        startTimer();
    }

    @Override
    public void pause() {
        cancelTimer();
        // For a finished segment only the timer stops; the listener, player and flag are left
        // alone.
        if (!model.finished) {
            listener.onPaused();
            model.player.pause();
            model.paused = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.registerSafely(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further tasks are posted to the destroyed activity.
        cancelTimer();
        EventBusUtils.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ControlVideoEvent event) {
        // Unlike pause(), this branch pauses a segment even when it is finished.
        if (event.mPause) {
            cancelTimer();
            listener.onPaused();
            model.player.pause();
            model.paused = true;
        } else {
            resume();
        }
    }

}
