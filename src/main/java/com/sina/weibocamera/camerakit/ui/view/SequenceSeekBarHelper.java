/*
 * Keeps a SequenceSeekBar in step with the a_2 player held in mMediaPlayer, and records filter
 * sequences on the bar while playback runs. A timer copies the player position into the bar, and
 * user drags seek the player the other way. Every progress change, from either source, stretches
 * the sequence being recorded. Bar values are 1000 times the player's position values, and reverse
 * play mirrors both directions against the end. Call setMediaPlayer first, then pair each
 * startCreateSequence with endCreateSequence.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.widget.SeekBar;

import com.weibo.image.core.filter.Filter;
import com.weibo.image.process.video.b.a_2;

import java.util.Timer;
import java.util.TimerTask;

public class SequenceSeekBarHelper {

    public interface ISequenceSeekBarCallback {
        public void onProgressChanged(SequenceSeekBar seekBar, int progress, boolean fromUser);

        public void onStartTrackingTouch(SequenceSeekBar seekBar);

        public void onStopTrackingTouch(SequenceSeekBar seekBar);
    }

    /**
     * Step in seek-bar units: the least length of a new sequence, and also the timer period in
     * milliseconds.
     */
    private static int MIN_INTERVAL = 10;

    private SequenceSeekBar mSequenceSeekBar;
    private ISequenceSeekBarCallback mSeekBarCallback;
    private a_2 mMediaPlayer;
    private Timer mTimer;
    /**
     * Sequence still being recorded; it is non-null only between startCreateSequence and
     * endCreateSequence.
     */
    private SequenceSeekBar.SequenceExt mCurrentSequence;
    private boolean mIsReversePlay;


    public SequenceSeekBarHelper(SequenceSeekBar seekBar, ISequenceSeekBarCallback seekBarCallback) {
        this.mSequenceSeekBar = seekBar;
        this.mSeekBarCallback = seekBarCallback;
        this.mSequenceSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Only drags seek the player, so the timer's own setProgress calls do not
                        // feed back into seeks. Example: progress 5000 seeks to 5; in reverse play
                        // with max 20000 it seeks to 15.
                        if (fromUser && mMediaPlayer != null) {
                            if (!mIsReversePlay) {
                                mMediaPlayer.seekTo(progress / 1000);
                            } else {
                                mMediaPlayer.seekTo((mSequenceSeekBar.getMax() - progress) / 1000);
                            }
                        }
                        // This also runs for timer updates, which is how the open sequence grows
                        // while the player plays.
                        updateCurrentSequence();
                        if (mSeekBarCallback != null) {
                            mSeekBarCallback.onProgressChanged(mSequenceSeekBar, progress,
                                    fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (mSeekBarCallback != null) {
                            mSeekBarCallback.onStartTrackingTouch(mSequenceSeekBar);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mSeekBarCallback != null) {
                            mSeekBarCallback.onStopTrackingTouch(mSequenceSeekBar);
                        }
                    }
                });
    }

    /**
     * Moves the open sequence's end to one step past the playhead, measured from the start of the
     * media. In reverse play the bar position is first mirrored against max.
     */
    private void updateCurrentSequence() {
        if (mMediaPlayer != null && mCurrentSequence != null) {
            if (!mIsReversePlay) {
                mCurrentSequence.end = mSequenceSeekBar.getProgress() + MIN_INTERVAL;
            } else {
                mCurrentSequence.end = mSequenceSeekBar.getMax() - mSequenceSeekBar.getProgress()
                        + MIN_INTERVAL;
            }
        }
    }

    private void updateSeekBar() {
        if (mMediaPlayer != null) {
            if (!mIsReversePlay) {
                mSequenceSeekBar.setProgress(mMediaPlayer.getCurrentPosition() * 1000);
            } else {
                // Mirrored position: duration 20 and position 5 give progress 15000.
                mSequenceSeekBar.setProgress(
                        (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()) * 1000);
            }
        }
    }

    /**
     * Replaces any running timer, so only one timer polls the player.
     */
    public void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateSeekBar();
            }
        }, 0, MIN_INTERVAL);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    public SequenceSeekBar.SequenceExt undo() {
        return mSequenceSeekBar.pop();
    }

    public SequenceSeekBar.SequenceExt peek() {
        return mSequenceSeekBar.peek();
    }

    /**
     * Returns null and pushes nothing when no player is set. Otherwise the new sequence starts at
     * the playhead, mirrored in reverse play, and is MIN_INTERVAL long until later updates extend
     * it.
     */
    public SequenceSeekBar.SequenceExt startCreateSequence(Filter filter,
            int color) {
        SequenceSeekBar.SequenceExt sequence = null;
        if (mMediaPlayer == null) {
            return sequence;
        }
        sequence = new SequenceSeekBar.SequenceExt();
        sequence.isReverse = mIsReversePlay;
        if (!mIsReversePlay) {
            sequence.start = mSequenceSeekBar.getProgress();
            sequence.end = sequence.start + MIN_INTERVAL;
        } else {
            sequence.start = mSequenceSeekBar.getMax() - mSequenceSeekBar.getProgress();
            sequence.end = sequence.start + MIN_INTERVAL;
        }
        // Total is in the same scaled units as start and end.
        sequence.total = mMediaPlayer.getDuration() * 1000;
        sequence.color = color;
        sequence.filters.add(filter);

        mSequenceSeekBar.push(sequence);

        mCurrentSequence = sequence;
        return sequence;
    }

    public boolean isAddingFilter() {
        return mCurrentSequence != null;
    }

    /**
     * Fixes the end at the current playhead before closing, after which isAddingFilter returns
     * false.
     */
    public void endCreateSequence() {
        updateCurrentSequence();
        mCurrentSequence = null;
    }

    public a_2 getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Expects a non-null player, because its duration sets the bar's length.
     */
    public void setMediaPlayer(a_2 mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
        mSequenceSeekBar.setDuration(mMediaPlayer.getDuration() * 1000);
    }

    public void setReversePlay(boolean isReversePlay, int total) {
        this.mIsReversePlay = isReversePlay;
        mSequenceSeekBar.setReversePlay(isReversePlay, total);
    }

    public boolean isReversePlay() {
        return mIsReversePlay;
    }
}
