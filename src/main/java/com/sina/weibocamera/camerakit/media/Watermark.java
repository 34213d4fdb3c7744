package com.sina.weibocamera.camerakit.media;

/**
 * A picture stamped on every frame of an exported video, such as a text laid over the clip in the
 * editor: the image file, its centre as fractions of the frame (x across, y down) and its width as
 * a fraction of the frame width.
 */
public class Watermark {
    public String path;
    public float x;
    public float y;
    public float scale;

    public Watermark(String path, float x, float y, float scale) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }
}
