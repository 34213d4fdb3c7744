/*
 * Encodes raw frames with a MediaCodec encoder and passes each encoded buffer to a FrameListener.
 * The first output format is registered with a MediaMuxerWrapper as the video track. encode blocks
 * until an input buffer is free, queues one frame, then drains every output that is ready.
 * drainOutput returns 0 when nothing is ready, 1 on a format or buffer-set change and 2 after a
 * buffer. A format change must arrive exactly once, before any data buffer, or drainOutput throws.
 */
package com.weibo.mediakit.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weibo.mediakit.muxer.MediaMuxerWrapper;
import com.weibo.mediakit.util.MediaCodecUtil;

import java.nio.ByteBuffer;

public class VideoEncoder {

    private MediaCodec codec;

    /**
     * Cached after start and refreshed whenever the encoder reports that its output buffers
     * changed.
     */
    private ByteBuffer[] outputBuffers;

    /**
     * Set once, on the first format change; a second change throws.
     */
    private MediaFormat outputFormat;

    private FrameListener listener;

    private boolean started;

    private MediaMuxerWrapper sink;

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * create yuv to video encoder
     * @param format output video format.
     * @param sink writer.
     * @throws Exception if the encoder cannot be created.
     */
    public VideoEncoder(MediaFormat format, MediaMuxerWrapper sink) throws Exception {
        this.sink = sink;
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        // If configure or start fails, the codec is released and nulled before rethrowing, and
        // started stays false.
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            codec.release();
            codec = null;
            throw e;
        }
        started = true;
        outputBuffers = codec.getOutputBuffers();
    }

    /**
     * encode a raw input frame.
     * @param pcm raw frame buffer.
     * @param size frame size.
     * @param pts frame pts.
     * @return true if the encoder produced any output.
     */
    public boolean encode(byte[] pcm, int size, long pts) {
        boolean progressed = false;

        // A negative timeout waits indefinitely, so each frame is queued but encode can block.
        int idx = codec.dequeueInputBuffer(-1L);
        if (idx >= 0) {
            ByteBuffer buf = MediaCodecUtil.getInputBuffer(codec, idx);
            // clear resets position to 0, so the frame is copied to the start; size larger than
            // the buffer's capacity makes put throw.
            buf.clear();
            buf.put(pcm, 0, size);
            // Flags are 0 here, so this path never queues end of stream.
            codec.queueInputBuffer(idx, 0, size, pts, 0);
        }

        // Drains until nothing is ready; e.g. results 1, 2, 2, 0 handle a format change and two
        // frames and return true.
        for (;;) {
            if (drainOutput() == 0) {
                break;
            }
            progressed = true;
        }
        return progressed;
    }

    /**
     * setup frame listener.
     * @param listener frame listener.
     */
    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * release resources.
     */
    public void release() {
        if (codec != null) {
            if (started) {
                codec.stop();
            }
            codec.release();
            codec = null;
        }
        listener = null;
    }

    private int drainOutput() {
        int result = 0;
        // Timeout 0 does not wait, so output not ready yet is picked up by a later encode call.
        int idx = codec.dequeueOutputBuffer(bufferInfo, 0L);
        switch (idx) {
            case MediaCodec.INFO_TRY_AGAIN_LATER: {
                break;
            }
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                if (outputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                outputFormat = codec.getOutputFormat();
                sink.setTrackFormat(MediaMuxerWrapper.TrackType.VIDEO, outputFormat);
                result = 1;
                break;
            }
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                outputBuffers = codec.getOutputBuffers();
                result = 1;
                break;
            }
            default: {
                if (outputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }
                // Offset, size and time are zeroed but the flags are kept, so the listener can
                // still see end of stream in info.flags.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // end of stream: report an empty buffer
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);
                }

                // The buffer's position and limit are not set here, so the listener must use
                // info.offset and info.size.
                ByteBuffer buffer = outputBuffers[idx];
                if (listener != null) {
                    listener.onFrame(buffer, bufferInfo);
                }

                // Released without rendering; the buffer must not be used after onFrame returns.
                codec.releaseOutputBuffer(idx, false);
                result = 2;
                break;
            }
        }
        return result;
    }
}
