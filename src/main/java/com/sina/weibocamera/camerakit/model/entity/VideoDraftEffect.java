package com.sina.weibocamera.camerakit.model.entity;

/**
 * A time effect applied to a video draft; saved with the draft.
 */
public class VideoDraftEffect {
    /** The effect's id on the effect screen. */
    public int id;
    /** The stretch it covers, in microseconds of the clip as it plays. */
    public int start;
    public int end;
}
