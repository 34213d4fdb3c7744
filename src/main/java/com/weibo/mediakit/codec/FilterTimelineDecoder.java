package com.weibo.mediakit.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a video track onto the callback's SurfaceTexture, and after each frame lets the
 * callback draw it (through its filter timeline) for that frame's time.
 */
public class FilterTimelineDecoder {

    /** The GL side: owns the texture decoded frames land in, and draws one frame at a time. */
    public interface SurfaceCallback {
        /** Draws the frame now in the surface texture; time in microseconds. */
        void drawFrame(long time);

        SurfaceTexture getSurfaceTexture();
    }

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final SurfaceCallback callback;
    private final Surface surface;
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public FilterTimelineDecoder(MediaExtractor extractor, int trackIndex, SurfaceCallback callback) throws IOException {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.callback = callback;
        extractor.selectTrack(trackIndex);
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        surface = new Surface(callback.getSurfaceTexture());
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    /**
     * Decodes to the end. The listener is told after each drawn frame, with its time, so the
     * drawing can be read back.
     */
    public void decode(FrameListener listener) {
        boolean inputEnded = false;
        boolean outputEnded = false;
        while (!outputEnded) {
            if (!inputEnded) {
                int index = codec.dequeueInputBuffer(10000L);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    int size = extractor.getSampleTrackIndex() == trackIndex ? extractor.readSampleData(buffer, 0) : -1;
                    if (size < 0) {
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else {
                        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000L);
            if (index >= 0) {
                outputEnded = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean render = bufferInfo.size > 0;
                codec.releaseOutputBuffer(index, render);
                if (render) {
                    callback.drawFrame(bufferInfo.presentationTimeUs);
                    if (listener != null) {
                        listener.onFrame(null, bufferInfo);
                    }
                }
            }
        }
    }

    public void release() {
        codec.stop();
        codec.release();
        surface.release();
    }
}
