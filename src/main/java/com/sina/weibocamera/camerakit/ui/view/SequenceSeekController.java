/*
 * Binds a SequenceSeekBar to a VideoPlayer. Player time is multiplied by 1000 to get bar progress,
 * and both are mirrored when reverse play is on. When the user drags the bar, the player seeks,
 * and every progress change also pushes the end of the open segment forward. pushSegment opens a
 * segment at the current position carrying one filter, and clearSegment closes it. A Timer polls
 * the player every PROGRESS_INTERVAL milliseconds to move the bar.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.widget.SeekBar;

import com.weibo.image.core.filter.Filter;
import com.weibo.image.media.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @see SequenceSeekBar
 */
public class SequenceSeekController {
    /** 控制播放进度的时间更新间隔 */
    private static int PROGRESS_INTERVAL = 10;

    /**
     * Until setPlayer runs, user seeks, segment pushes and timer syncs all do nothing.
     */
    private SequenceSeekBar seekBar;
    private SeekBarCallback listener;
    private VideoPlayer player;

    /**
     * The segment whose end keeps being extended. It is null when no segment is open.
     */
    private SequenceSeekBar.Segment currentSegment;
    private Timer progressTimer;
    /**
     * When this is true, the bar runs backwards relative to the player.
     */
    private boolean reversePlay;

    public interface SeekBarCallback {
        void onStartTracking(SequenceSeekBar seekBar);
        void onSeekProgressChanged(SequenceSeekBar seekBar, int progress, boolean fromUser);
        void onStopTracking(SequenceSeekBar seekBar);
    }

    public SequenceSeekController(SequenceSeekBar seekBar, SeekBarCallback listener) {
        this.seekBar = seekBar;
        this.listener = listener;
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is player time times 1000. For example, in reverse with a max of 10000,
                // a progress of 3000 seeks to (10000 - 3000) / 1000 = 7.
                if (fromUser && player != null) {
                    if (!reversePlay) {
                        player.seekTo(progress / 1000);
                    } else {
                        player.seekTo((SequenceSeekController.this.seekBar.getMax() - progress) / 1000);
                    }
                }
                // 更新当前segment的结束时间
                updateSegmentEnd();
                if (listener != null) {
                    listener.onSeekProgressChanged(SequenceSeekController.this.seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTracking(SequenceSeekController.this.seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTracking(SequenceSeekController.this.seekBar);
                }
            }
        });
    }

    /**
     * Stores the flag and passes it, with the current position, to the bar.
     */
    public void setReversePlay(boolean reverse, int currentPosition) {
        this.reversePlay = reverse;
        this.seekBar.setReversePlay(reverse, currentPosition);
    }

    public boolean isReversePlay() {
        return reversePlay;
    }

    /**
     * 滤镜发生变化
     *
     * @param filter 当前滤镜
     */
    public SequenceSeekBar.Segment pushSegment(Filter filter, int keyframeSign) {
        // Returns null and records nothing when no player is set. The start is always in forward
        // units. For example, in reverse with a max of 10000 and a progress of 2500, the start is
        // 7500 and the end is 7510.
        SequenceSeekBar.Segment lastSegment = null;
        if (player != null) {
            lastSegment = new SequenceSeekBar.Segment();
            lastSegment.reverse = reversePlay;
            if (!reversePlay) {
                lastSegment.start = seekBar.getProgress();
                lastSegment.end = lastSegment.start + PROGRESS_INTERVAL;
            } else {
                lastSegment.start = seekBar.getMax() - seekBar.getProgress();
                lastSegment.end = lastSegment.start + PROGRESS_INTERVAL;
            }
            // Duration is kept in the same times-1000 scale as the progress.
            lastSegment.duration = player.getDuration() * 1000;
            lastSegment.keyframeSign = keyframeSign;
            lastSegment.filters.add(filter);
            seekBar.push(lastSegment);

            currentSegment = lastSegment;
        }
        return lastSegment;
    }

    /**
     * 清空最后Segment
     */
    public void clearSegment() {
        // The end is extended once more to the current position before the reference is dropped.
        // The segment stays on the bar.
        updateSegmentEnd();
        currentSegment = null;
    }

    /**
     * 判断是否有Segment
     */
    public boolean hasSegment() {
        return (currentSegment != null);
    }

    /**
     * 弹栈Segment
     */
    public SequenceSeekBar.Segment popSegment() {
        // Removes the top segment from the bar only. currentSegment is left as it is.
        return seekBar.pop();
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
        // The player is dereferenced here, so it must not be null.
        seekBar.setDuration(this.player.getDuration() * 1000);
    }

    private void updateSegmentEnd() {
        if (player != null && currentSegment != null) {
            if (!reversePlay) {
                // The end always sits PROGRESS_INTERVAL past the current forward position, so a
                // segment is never shorter than that.
                currentSegment.end = seekBar.getProgress() + PROGRESS_INTERVAL;
            } else {
                currentSegment.end = seekBar.getMax() - seekBar.getProgress() + PROGRESS_INTERVAL;
            }
        }
    }

    private void syncProgressWithPlayer() {
        if (player != null) {
            if (!reversePlay) {
                // Runs on the Timer's background thread. In reverse, position 3 of a 10-long video
                // sets the progress to 7000.
                seekBar.setProgress(player.getCurrentPosition() * 1000);
            } else {
                seekBar.setProgress((player.getDuration() - player.getCurrentPosition()) * 1000);
            }
        }
    }

    /** 开始同步进度 */
    public void startProgressTimer() {
        // Any earlier timer is cancelled first, so at most one timer polls the player.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                syncProgressWithPlayer();
            }
        }, 0, PROGRESS_INTERVAL);
    }

    /** 停止同步进度 */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Cleared so that a later stop or start finds no timer to cancel.
        progressTimer = null;
    }
}
