package com.sina.weibocamera.camerakit.model.entity;

import java.util.List;

/**
 * A saved video edit. Rows of the video_draft table hold id, uid, update_time and extra; extra
 * carries the whole draft as JSON (see VideoDraftStore).
 */
public class VideoDraft {
    public long id;
    public String uid;
    public long updateTime;
    public String extra;

    public String videoPath;
    public String videoReversePath;
    public boolean isReverse;
    public boolean isKeepVoice;
    public boolean isCameraMusic;
    public Music music;
    public String musicPath;
    public List<VideoDraftText> watermarks;
    public List<VideoDraftEffect> effects;
    public int filterId;
    public int whiteLevel;
    public int skinLevel;
    public int eyesLevel;
    public int faceLevel;
    public String message;
    public String topic;
    public List<String> topics;
    public int shareType;
}
