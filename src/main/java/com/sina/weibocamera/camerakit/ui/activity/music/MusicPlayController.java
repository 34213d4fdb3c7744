/*
 * Plays one song at a time for a list of music rows, reusing one MediaPlayer across songs. play
 * either resumes the current song, refuses an uncached song while offline, or resets the player
 * and prepares the new source asynchronously; the prepared and error listeners then move the state
 * and report through PlayCallback. The int state and the paused flag are shared by all methods.
 * pause and stop set paused, and the prepared listener reads it, so a stop or pause that arrives
 * during preparation keeps the song from starting. The row passed to play is kept so its play and
 * pause icons follow the player.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.media.MediaPlayer;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;

import java.io.IOException;

public class MusicPlayController {
    private MediaPlayer mediaPlayer;
    private Music currentMusic;
    private MusicItem currentItem;
    // 1 idle, 2 preparing, 3 playing, 4 stopped
    private int state = 1;
    /**
     * Set by pause and stop, and cleared by a new prepare or by resume. It is checked when
     * preparation finishes.
     */
    private boolean paused;

    int getState() {
        return state;
    }

    boolean isCurrent(Music music) {
        return currentMusic != null && currentMusic.equals(music);
    }

    private void prepareMusic(Music music, final PlayCallback callback) {
        String path = music.url;
        // A cached copy is played from its local path; otherwise the remote url is used.
        if (music.haveCache()) {
            path = music.getFinalPath();
        }
        try {
            state = 2;
            paused = false;
            if (mediaPlayer != null) {
                // An existing player is reset so it accepts a new data source; only the first call
                // creates one.
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                // Example: calling play and then stop before preparing ends leaves state 4 and
                // paused true, so here state drops to 1 and onStopped fires instead of playback
                // starting.
                if (paused) {
                    state = 1;
                    callback.onStopped();
                } else {
                    state = 3;
                    mediaPlayer.start();
                    callback.onStarted();
                }
            });
            mediaPlayer.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                ToastUtils.showToast(R.string.music_load_error);
                state = 1;
                callback.onStopped();
                return false;
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onStopped();
        }
    }

    public void play(Music music, MusicItem musicItem, final PlayCallback callback) {
        // Switching songs stops the old one first, so state becomes 4 and the state check below
        // goes on to prepare the new song.
        if (!isCurrent(music)) {
            stop();
            if (currentItem != null) {
                Music current = currentItem.getMusic();
                // The old row is reset only if it still shows the song that was playing, so a row
                // now bound to another song keeps its icons.
                if (current != null && current.equals(currentMusic)) {
                    currentItem.showPauseIcon();
                    currentItem.expandUseButton();
                    currentItem = null;
                }
            }
        }
        currentMusic = music;
        currentItem = musicItem;
        // State 3 stays set while paused, so replaying the same song after a pause resumes from
        // the paused position instead of preparing again.
        if (state == 3) {
            resume();
        } else if (!music.haveCache() && !NetworkUtils.isConnected(BaseApplication.instance)) {
            ToastUtils.showToast(R.string.music_load_error);
            state = 1;
            callback.onStopped();
        } else {
            prepareMusic(music, callback);
        }
    }

    public boolean isPlaying() {
        // State alone is not enough here, since a paused player is still in state 3.
        return mediaPlayer != null && state == 3 && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            state = 1;
        }
    }

    public void stop() {
        paused = true;
        // The player is stopped only once it has started. During preparation only the flags
        // change, and the prepared listener handles the rest.
        if (mediaPlayer != null && state == 3) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.stop();
        }
        state = 4;
    }

    public void resume() {
        paused = false;
        if (mediaPlayer != null && state == 3) {
            mediaPlayer.start();
            if (currentItem != null) {
                currentItem.showPlayIcon();
            }
        }
    }

    public void pause() {
        paused = true;
        if (mediaPlayer != null && state == 3) {
            mediaPlayer.pause();
            if (currentItem != null) {
                currentItem.showPauseIcon();
            }
        }
    }

    public interface PlayCallback {
        void onStarted();

        void onStopped();
    }
}
