/*
 * Plain holder for a media stream's properties (mime type, frame size, rotation, duration, track
 * count and bitrate), with public fields set directly and a toString for logging.
 */
package com.weibo.mediakit;

public class MediaMetadata {
    public String mimeType;
    public int width, height;
    public int rotation;
    public long duration;
    public int tracks;
    public int bitrate;

    @Override
    public String toString() {
        return "Metadata{" +
                "mimeType='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", rotation=" + rotation +
                ", tracks=" + tracks +
                ", bitrate=" + bitrate +
                '}';
    }
}
