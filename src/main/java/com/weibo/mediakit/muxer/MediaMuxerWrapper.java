package com.weibo.mediakit.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes an MP4 from a video and an optional audio track. The muxer starts once every expected
 * track has its format; samples are written by track type.
 */
public class MediaMuxerWrapper {

    public enum TrackType {
        VIDEO, AUDIO
    }

    private final MediaMuxer muxer;
    private final int trackCount;
    private final Map<TrackType, Integer> tracks = new EnumMap<TrackType, Integer>(TrackType.class);
    private boolean started;

    public MediaMuxerWrapper(String outputPath, int trackCount) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.trackCount = trackCount;
    }

    public synchronized void setTrackFormat(TrackType type, MediaFormat format) {
        tracks.put(type, muxer.addTrack(format));
        if (tracks.size() == trackCount) {
            muxer.start();
            started = true;
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (started && info.size > 0) {
            muxer.writeSampleData(tracks.get(type), buffer, info);
        }
    }

    public synchronized void setOrientationHint(int degrees) {
        muxer.setOrientationHint(degrees);
    }

    /** Finishes the file; a muxer that never started only releases. */
    public synchronized void release() {
        try {
            if (started) {
                started = false;
                muxer.stop();
            }
        } finally {
            muxer.release();
        }
    }
}
