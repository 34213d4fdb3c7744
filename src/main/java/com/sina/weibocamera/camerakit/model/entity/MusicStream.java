/*
 * Serializable holder for a stream, its lyric and an anchor point; toString prints only the stream
 * and lyric fields.
 */
package com.sina.weibocamera.camerakit.model.entity;

import java.io.Serializable;

public class MusicStream implements Serializable {
    private static final long serialVersionUID = 0L;

    public String stream;

    public String lyric;

    public float anchor_point;

    @Override
    public String toString() {
        return "MusicStream{" +
                "stream='" + stream + '\'' +
                ", lyric='" + lyric + '\'' +
                '}';
    }
}
