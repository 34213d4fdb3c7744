/*
 * Holds the editing state of one video segment: each getter reads a field of the wrapped
 * VideoDraft, and each setter writes that field and then calls notifyDataChanged, which passes
 * this model to every registered DataChangeListener. The public player, paused, locked and
 * finished fields are not part of the draft; VideoSegmentPresenter drives playback through player
 * and reads and writes these flags. getDraft returns the same draft object, so edits made through
 * it reach no listener.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.entity.VideoDraftEffect;
import com.sina.weibocamera.camerakit.model.entity.VideoDraftText;
import com.sina.weibocamera.camerakit.process.VideoFilterManager;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.base.presenter.DataChangeListener;
import com.sina.weibocamera.common.base.presenter.PresenterModel;

import java.util.ArrayList;
import java.util.List;

public class VideoSegmentModel implements PresenterModel {
    /**
     * Playback engine used by VideoSegmentPresenter; it must be assigned before the presenter's
     * play, resume or pause run, since they call it without a null check.
     */
    public VideoFilterManager player;
    /**
     * When true, pause only cancels the position timer and leaves the player and the paused flag
     * as they are.
     */
    public boolean finished;
    /**
     * When true, resume leaves the player paused and only restarts the position timer.
     */
    public boolean locked;
    /**
     * Set by the presenter when it pauses and cleared when it resumes; play reads it to decide
     * whether the video starts on its own.
     */
    public boolean paused;
    public ArrayList<CameraActivity.StickerInfo> listeners = new ArrayList<>();
    /**
     * Listeners in insertion order without duplicates; they are notified in that order.
     */
    private List<DataChangeListener> dataListeners = new ArrayList<>();
    private VideoDraft draft;

    /**
     * The draft is kept by reference, not copied; with a null draft every accessor throws
     * NullPointerException.
     */
    public VideoSegmentModel(VideoDraft draft) {
        this.draft = draft;
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called once per change however
     * often it is added.
     */
    public void addDataListener(DataChangeListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeDataListener(DataChangeListener listener) {
        if (dataListeners.contains(listener)) {
            dataListeners.remove(listener);
        }
    }

    /**
     * Runs synchronously on the caller's thread; a listener that adds or removes listeners inside
     * onDataChanged makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void notifyDataChanged() {
        for (DataChangeListener listener : dataListeners) {
            listener.onDataChanged(this);
        }
    }

    public String getVideoPath() {
        return draft.videoPath;
    }

    public void setVideoPath(String videoPath) {
        // Setters notify even when the new value equals the old one, since no comparison is made.
        draft.videoPath = videoPath;
        notifyDataChanged();
    }

    public String getVideoReversePath() {
        return draft.videoReversePath;
    }

    public void setVideoReversePath(String videoReversePath) {
        draft.videoReversePath = videoReversePath;
        notifyDataChanged();
    }

    public boolean isKeepVoice() {
        return draft.isKeepVoice;
    }

    public void setKeepVoice(boolean keepVoice) {
        draft.isKeepVoice = keepVoice;
        notifyDataChanged();
    }

    public boolean isCameraMusic() {
        return draft.isCameraMusic;
    }

    public void setCameraMusic(boolean cameraMusic) {
        draft.isCameraMusic = cameraMusic;
        notifyDataChanged();
    }

    public Music getMusic() {
        return draft.music;
    }

    public void setMusic(Music music) {
        draft.music = music;
        notifyDataChanged();
    }

    public String getMusicPath() {
        return draft.musicPath;
    }

    public void setMusicPath(String musicPath) {
        draft.musicPath = musicPath;
        notifyDataChanged();
    }

    public List<VideoDraftText> getWatermarks() {
        return draft.watermarks;
    }

    /**
     * The list is stored as given, so later changes to it alter the draft without any
     * notification.
     */
    public void setWatermarks(List<VideoDraftText> watermarks) {
        draft.watermarks = watermarks;
        notifyDataChanged();
    }

    public void setEffects(List<VideoDraftEffect> effects) {
        draft.effects = effects;
        notifyDataChanged();
    }

    public boolean isReverse() {
        return draft.isReverse;
    }

    public void setReverse(boolean reverse) {
        draft.isReverse = reverse;
        notifyDataChanged();
    }

    public int getFilterId() {
        return draft.filterId;
    }

    public void setFilterId(int filterId) {
        draft.filterId = filterId;
        notifyDataChanged();
    }

    public int getWhiteLevel() {
        return draft.whiteLevel;
    }

    public void setWhiteLevel(int whiteLevel) {
        draft.whiteLevel = whiteLevel;
        notifyDataChanged();
    }

    public int getSkinLevel() {
        return draft.skinLevel;
    }

    public void setSkinLevel(int skinLevel) {
        draft.skinLevel = skinLevel;
        notifyDataChanged();
    }

    public int getEyesLevel() {
        return draft.eyesLevel;
    }

    public void setEyesLevel(int eyesLevel) {
        draft.eyesLevel = eyesLevel;
        notifyDataChanged();
    }

    public int getFaceLevel() {
        return draft.faceLevel;
    }

    public void setFaceLevel(int faceLevel) {
        draft.faceLevel = faceLevel;
        notifyDataChanged();
    }

    public String getMessage() {
        return draft.message;
    }

    public void setMessage(String message) {
        draft.message = message;
        notifyDataChanged();
    }

    public String getTopic() {
        return draft.topic;
    }

    public void setTopic(String topic) {
        draft.topic = topic;
        notifyDataChanged();
    }

    public void setTopics(List<String> topics) {
        draft.topics = topics;
        notifyDataChanged();
    }

    public int getShareType() {
        return draft.shareType;
    }

    public void setShareType(int shareType) {
        draft.shareType = shareType;
        notifyDataChanged();
    }

    public VideoDraft getDraft() {
        return draft;
    }

    @Override
    public String toString() {
        return draft.toString();
    }
}
