package com.sina.weibocamera.camerakit.model.entity;

import java.io.Serializable;

/**
 * The video part of a post: the exported clip, its cover frame and the music chosen for it.
 */
public class PublishVideo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String videoPath;
    private String coverPath;
    private String musicId;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
