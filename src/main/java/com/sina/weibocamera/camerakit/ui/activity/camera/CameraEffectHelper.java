/*
 * Applies and removes camera effects and drives their sound. useEffect wraps the effect in an
 * EffectRender inside a FilterExt, installs it as the dynamic sticker on CameraProcessExt, reports
 * to the listener, and starts looping background audio. The other sticker methods read back that
 * installed filter and cast its render to EffectRender. One MediaPlayer loops the effect's audio,
 * and a second plays one-shot sounds that sticker components fire. pauseVoice, resumeVoice,
 * setPlayBackground and the prepared flag together decide when the looping track may play, and
 * releaseVoice frees both players.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.CameraProcessExt;
import com.sina.weibocamera.camerakit.process.ImageBitmapCache;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectRender;
import com.weibo.image.core.extra.render.sticker.Sticker;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.util.BitmapUtil;

import java.io.IOException;

public class CameraEffectHelper {

    /**
     * Callbacks to the screen: useEffect is called first in useEffect, showEffectName only when
     * the effect JSON has a non-empty tag, and cancelEffect last in cancelEffect.
     */
    public interface ICameraEffectListener {
        void showEffectName(String name);

        void useEffect(Effect effect);

        void cancelEffect();
    }

    private CameraProcessExt mProcessing;
    private Context mContext;
    /**
     * Plays one component sound at a time; each new sound releases the previous player.
     */
    private MediaPlayer mTriggerMediaPlayer;
    private MediaPlayer mMediaPlayer;
    /**
     * Set by pauseVoice and cleared by resumeVoice. While it is set, playBackgroundAudio prepares
     * the track but does not start it.
     */
    private boolean mIsStopFlag;
    /**
     * True while the background player holds a prepared track.
     */
    private boolean mPrepared;
    /**
     * When false, neither playBackgroundAudio nor resumeVoice starts the looping track.
     */
    private boolean mPlayBackground = true;
    private ICameraEffectListener mEffectListener;

    public CameraEffectHelper(Context context, CameraProcessExt cameraProcessExt,
                              ICameraEffectListener effectListener) {
        this.mContext = context;
        this.mProcessing = cameraProcessExt;
        this.mEffectListener = effectListener;
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Reset returns a reused player to the idle state that setDataSource requires, and the player
     * is recreated if releaseVoice nulled it.
     */
    private void playBackgroundAudio(Effect effect) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        // Cleared before loading, so an effect without audio, or a failed load, leaves nothing for
        // resumeVoice to start.
        mPrepared = false;

        if (!TextUtils.isEmpty(effect.audio)) {
            try {
                mMediaPlayer.setDataSource(effect.audio);
                mMediaPlayer.setLooping(true);
                // prepare blocks until the source is ready, so start can follow directly.
                mMediaPlayer.prepare();
                mPrepared = true;
                if (!mIsStopFlag && mPlayBackground) {
                    mMediaPlayer.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException can come only from setDataSource or prepare, so mPrepared stays
                // false and the player is reset to idle.
                mMediaPlayer.reset();
            }
        }
    }

    public void cancelEffect() {
        // A playing player is stopped. Any player is reset, so a paused one drops its track.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mPrepared = false;
        }
        if (mProcessing != null) {
            mProcessing.cancelDynamicSticker();
        }
        if (mEffectListener != null) {
            mEffectListener.cancelEffect();
        }
    }

    /**
     * Relies on useEffect having wrapped an EffectRender in the sticker's Adjuster. It advances to
     * the next variant and refreshes all filters so the change is drawn.
     */
    public void clickChangeSticker() {
        FilterExt filter = mProcessing.getUsedDynamicSticker();
        if (filter != null) {
            EffectRender effectFilter = (EffectRender) filter.getAdjuster().getRender();
            effectFilter.next();
            mProcessing.refreshAllFilters();
        }
    }

    public String getStickerTopic() {
        FilterExt filter = mProcessing.getUsedDynamicSticker();
        if (filter != null) {
            EffectRender effectFilter = (EffectRender) filter.getAdjuster().getRender();
            return effectFilter.getCurrentText();
        }
        return null;
    }

    /**
     * True only when the current effect's count is above 1, meaning next has something to cycle
     * to.
     */
    public boolean isClickChangeSticker() {
        FilterExt filter = mProcessing.getUsedDynamicSticker();
        if (filter != null) {
            EffectRender effectFilter = (EffectRender) filter.getAdjuster().getRender();
            int count = effectFilter.getEffect().count;
            return count > 1;
        }
        return false;
    }

    public void pauseVoice() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // The flag is set even if nothing was playing, so resumeVoice will still start a prepared
        // track.
        mIsStopFlag = true;
    }

    /**
     * After release, playBackgroundAudio builds a new background player and the sound callback
     * builds a new trigger player, so the helper stays usable.
     */
    public void releaseVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (mTriggerMediaPlayer != null) {
            mTriggerMediaPlayer.release();
            mTriggerMediaPlayer = null;
        }
    }

    /**
     * Acts only after a pause. The flag is cleared even when nothing is prepared, so a later
     * playBackgroundAudio starts at once.
     */
    public void resumeVoice() {
        if (mPlayBackground && mMediaPlayer != null) {
            if (mIsStopFlag) {
                if (mPrepared) {
                    mMediaPlayer.start();
                }
                mIsStopFlag = false;
            }
        }
    }

    public void setPlayBackground(boolean playBackground) {
        mPlayBackground = playBackground;
    }

    public void useEffect(Effect effect, JsonEffect jsonEffect) {
        mEffectListener.useEffect(effect);
        if (mProcessing != null) {
            FilterExt filter = new FilterExt();
            filter.setName(effect.name);

            EffectRender effectRender = new EffectRender(mContext,
                    ImageBitmapCache.getInstance());
            // Fires on sticker events. Only a component sound in the assets scheme is played; its
            // scheme prefix is cropped before the file is opened from the app's assets.
            effectRender.setEffect(effect, eventResult -> {
                Sticker.Component component = eventResult.mPair.first;
                if (!TextUtils.isEmpty(component.sound)) {
                    if (mTriggerMediaPlayer != null) {
                        mTriggerMediaPlayer.release();
                        mTriggerMediaPlayer = null;
                    }
                    mTriggerMediaPlayer = new MediaPlayer();

                    if (BitmapUtil.Scheme.ASSETS.belongsTo(component.sound)) {

                        AssetFileDescriptor fileDescriptor = null;
                        try {
                            AssetManager manager = mContext.getApplicationContext().getAssets();
                            fileDescriptor = manager.openFd(BitmapUtil.Scheme.ASSETS.crop(component.sound));
                            mTriggerMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                    fileDescriptor.getStartOffset(),
                                    fileDescriptor.getLength());
                            mTriggerMediaPlayer.prepare();
                            mTriggerMediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The descriptor is closed on every path once it has been opened,
                            // including after a failed prepare.
                            if (fileDescriptor != null) {
                                try {
                                    fileDescriptor.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }

            });
            // This wrapping is what the casts to EffectRender in clickChangeSticker,
            // getStickerTopic and isClickChangeSticker depend on.
            filter.setAdjuster(new Adjuster(effectRender));
            mProcessing.useDynamicSticker(filter);
            if (mEffectListener != null && jsonEffect != null && !TextUtils.isEmpty(jsonEffect.tag)) {
                mEffectListener.showEffectName(jsonEffect.tag);
            }
            // Runs after the sticker is installed, and still respects a pending pause and the
            // play-background setting.
            playBackgroundAudio(effect);
        }
    }
}
