/*
 * Event holding a music entry, the path of its cut audio and a from-camera flag, all set directly.
 */
package com.sina.weibocamera.camerakit.model.event;

import com.sina.weibocamera.camerakit.model.entity.Music;

public class CutMusicInfoEvent {

    public Music mMusic;
    public String mCutMusicPath;
    public boolean mIsFromCamera;

}
