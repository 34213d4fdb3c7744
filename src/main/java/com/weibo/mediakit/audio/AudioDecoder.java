/*
 * Decodes an encoded audio stream with MediaCodec and passes each decoded frame to a
 * DecoderListener. The constructor creates, configures and starts the decoder from the given mime
 * type and format. decode queues one encoded chunk, blocking until an input buffer is free, then
 * hands every output buffer that is already ready to the listener along with its presentation
 * time. close stops and releases the codec; no end of stream is sent.
 */
package com.weibo.mediakit.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weibo.mediakit.util.MediaCodecUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes an encoded audio stream to raw data and hands each decoded frame to a listener.
 */
public class AudioDecoder {
    private MediaCodec codec;
    private DecoderListener listener;

    public AudioDecoder(String mineType, MediaFormat format) throws IOException {
        codec = MediaCodec.createDecoderByType(mineType);
        // Flags of 0 configure a decoder, and with no surface the output is read back as bytes.
        codec.configure(format, null, null, 0);
        codec.start();
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void decode(byte[] encodedData, long presentationTimeUs) {
        int index = codec.dequeueInputBuffer(-1);
        if (index >= 0) {
            ByteBuffer inputBuffer = MediaCodecUtil.getInputBuffer(codec, index);
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(encodedData);
            codec.queueInputBuffer(index, 0, encodedData.length, presentationTimeUs, 0);
        }

        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        // Polls with a timeout of 0; the loop stops at the first negative result, including
        // format-change notices.
        int outIndex = codec.dequeueOutputBuffer(bi, 0);
        while (outIndex >= 0) {
            ByteBuffer outputBuffer = MediaCodecUtil.getOutputBuffer(codec, outIndex);
            // A fresh array per frame, so the listener can keep it after the buffer is released.
            byte[] data = new byte[bi.size];
            outputBuffer.get(data);
            // With no listener set, decoded frames are still released but dropped.
            if (listener != null) {
                listener.onFrame(data, bi.presentationTimeUs);
            }
            codec.releaseOutputBuffer(outIndex, false);
            outIndex = codec.dequeueOutputBuffer(bi, 0);
        }
    }

    public void close() {
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }

    public interface DecoderListener {
        void onFrame(byte[] data, long presentationTimeUs);
    }
}
