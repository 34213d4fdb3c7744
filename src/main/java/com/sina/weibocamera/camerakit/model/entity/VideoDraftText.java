package com.sina.weibocamera.camerakit.model.entity;

/**
 * A text watermark placed on a video draft; saved with the draft.
 */
public class VideoDraftText {
    public String text;
    public int color;
    /** How far the text was dragged from the middle of the preview, in pixels. */
    public float x;
    public float y;
}
