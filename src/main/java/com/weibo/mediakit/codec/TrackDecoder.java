/*
 * Decodes one track of a MediaExtractor with a synchronous, surface-less MediaCodec and hands each
 * decoded buffer to a FrameListener. The constructor selects the track and starts the codec, and
 * decode then alternates between draining output and feeding samples until the output side reports
 * end of stream, after which it releases the codec itself. drainOutput returns 0 for no work, 1
 * for a format or buffer-set change and 2 for a handled buffer. feedInput returns 2 for a queued
 * sample and 0 otherwise, and decode uses these codes to decide whether to loop again or sleep.
 */
package com.weibo.mediakit.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.weibo.mediakit.util.MediaCodecUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TrackDecoder {

    private MediaCodec codec;
    private final MediaExtractor extractor;
    /**
     * Set only when the decoder reports a format change, so this is null until decode has drained
     * that event.
     */
    private MediaFormat outputFormat;

    /**
     * Fetched once after start and indexed by the value from dequeueInputBuffer.
     */
    private ByteBuffer[] inputBuffers;

    private FrameListener listener;

    /**
     * started gates stop in release, inputEnded stops feeding once end of stream is queued, and
     * outputEnded ends the decode loop.
     */
    private boolean started;
    private boolean inputEnded;
    private boolean outputEnded;

    private final int trackIndex;
    /**
     * Reused for every dequeue, so the listener's info is overwritten by the next drain and is
     * valid only during onFrame.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * create a decoder for one track
     * @param extractor source extractor.
     * @param trackIndex track to decode.
     * @throws IOException if the decoder cannot be created.
     */
    public TrackDecoder(MediaExtractor extractor, int trackIndex) throws IOException {
        this.extractor = extractor;
        this.trackIndex = trackIndex;

        extractor.selectTrack(trackIndex);

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // The decoder is configured with rotation 0 whatever rotation the track declares.
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            format.setInteger(MediaFormat.KEY_ROTATION, 0);
        }
        // create decoder
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // With no surface, decoded frames come back as ByteBuffers.
        codec.configure(format, null, null, 0);
        codec.start();
        // Set only after start succeeds, so release calls stop only on a started codec.
        started = true;
        inputBuffers = codec.getInputBuffers();
    }

    /**
     * Decode frames in a loop until the end of stream, then release the decoder.
     * @param listener frame listener, called after every frame decoded.
     */
    public void decode(FrameListener listener) {
        this.listener = listener;
        while (!outputEnded) {
            boolean progressed = false;

            // drain decoder output
            for (;;) {
                // A 1 (state change) means another dequeue may return data at once, so draining
                // repeats; it stops after one buffer (2) or nothing (0), e.g. results 1 then 2
                // take two calls.
                int res = drainOutput();
                if (res != 0) {
                    progressed = true;
                }
                if (res != 1) {
                    break;
                }
            }

            // feed input samples
            for (;;) {
                // Keeps feeding until no input buffer is free, the next sample belongs to another
                // track, or input has ended.
                if (feedInput() == 0) {
                    break;
                }
                progressed = true;
            }

            // All dequeues use timeout 0, so this 10 ms sleep stops the loop from spinning when
            // neither side moved.
            if (!progressed) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // outputEnded stays true, so a second decode call skips the loop and only reaches the
        // repeat-safe release.
        release();
    }

    /**
     * return track output format.
     */
    public MediaFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * release all codec resources.
     */
    public void release() {
        // codec is nulled below, so repeated release calls do nothing.
        if (codec != null) {
            if (started) {
                codec.stop();
            }
            codec.release();
            codec = null;
        }
        listener = null;
    }

    private int feedInput() {
        if (inputEnded) {
            return 0;
        }
        int sampleTrackIndex = extractor.getSampleTrackIndex();
        // A sample of another selected track is left unread and the extractor is not advanced.
        if (sampleTrackIndex >= 0 && sampleTrackIndex != trackIndex) {
            return 0;
        }

        int result = 0;
        int bufferIndex = codec.dequeueInputBuffer(0L);
        if (bufferIndex >= 0) {
            // A negative track index means the extractor has no samples left; the empty
            // end-of-stream buffer leaves result at 0, which ends the feed loop.
            if (sampleTrackIndex < 0) {
                inputEnded = true;
                codec.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                ByteBuffer inputBuffer = inputBuffers[bufferIndex];
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                boolean keyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                codec.queueInputBuffer(bufferIndex, 0, sampleSize, extractor.getSampleTime(), keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                // Advance only after the current sample is queued, so no sample is skipped.
                extractor.advance();
                result = 2;
            }
        }
        return result;
    }

    private int drainOutput() {
        if (outputEnded) {
            return 0;
        }

        int result = 0;
        int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        switch (bufferIndex) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                outputFormat = codec.getOutputFormat();
                result = 1;
                break;
            }
            case MediaCodec.INFO_TRY_AGAIN_LATER: {
                break;
            }
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                result = 1;
                break;
            }
            default: {
                // The end-of-stream buffer's size is forced to 0, so the listener is not called
                // for it, but it is still released.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    bufferInfo.size = 0;
                }

                boolean doRender = bufferInfo.size > 0;
                if (doRender) {
                    ByteBuffer outputBuffer = MediaCodecUtil.getOutputBuffer(codec, bufferIndex);
                    if (listener != null) {
                        listener.onFrame(outputBuffer, bufferInfo);
                    }
                }
                codec.releaseOutputBuffer(bufferIndex, doRender);
                result = 2;
                break;
            }
        }
        return result;
    }
}
