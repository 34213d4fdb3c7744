/*
 * Encodes raw audio to AAC with MediaCodec and writes each encoded frame behind a 7-byte ADTS
 * header, so the file is a headered AAC stream. Call open first, which creates the file and starts
 * the codec. Then call encode once per chunk: it queues the chunk and writes whatever output is
 * already ready, without waiting for more. close signals end of stream, blocks until the last
 * frames are written, then stops the codec and closes the file. The sampleRate and channelCount
 * set by open are reused in every frame header.
 */
package com.weibo.mediakit.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.util.AacAdtsHeader;
import com.weibo.mediakit.util.MediaCodecUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Encodes raw audio data to AAC and writes each frame, preceded by a 7-byte header, to a file.
 */
public class AacEncoder {
    private String outputPath;
    private FileOutputStream outputStream;
    private MediaCodec codec;
    /**
     * Defaults come from MediaFormats and are replaced by open; writeFrame puts them into each
     * ADTS header.
     */
    private int sampleRate = MediaFormats.sampleRate;
    private int channelCount = MediaFormats.channelCount;

    public AacEncoder(String outputPath) {
        this.outputPath = outputPath;
    }

    public void open(int sampleRate, int channelCount) throws Exception {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        // FileOutputStream truncates any existing file at outputPath.
        outputStream = new FileOutputStream(outputPath);
        MediaFormat format = MediaFormats.createAudioFormat(sampleRate, channelCount);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public void encode(byte[] input, long presentationTimeUs) {
        // write input data
        int index = codec.dequeueInputBuffer(-1);
        if (index >= 0) {
            ByteBuffer inputBuffer = MediaCodecUtil.getInputBuffer(codec, index);
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(input);
            codec.queueInputBuffer(index, 0, input.length, presentationTimeUs, 0);
        }

        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        // A timeout of 0 only polls, so the loop ends at the first negative result, including
        // format-change notices; output not yet ready is picked up on a later call or in close.
        int outIndex = codec.dequeueOutputBuffer(bi, 0);
        while (outIndex >= 0) {
            // Codec-config buffers are skipped because each ADTS header already carries the stream
            // parameters.
            if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(outIndex, false);
                outIndex = codec.dequeueOutputBuffer(bi, 0);
                continue;
            }
            writeFrame(outIndex, bi);
            codec.releaseOutputBuffer(outIndex, false);
            // get next
            outIndex = codec.dequeueOutputBuffer(bi, 0);
        }
    }

    public void close() {
        if (codec != null) {
            int index = codec.dequeueInputBuffer(-1);
            if (index >= 0) {
                // An empty buffer flagged END_OF_STREAM tells the encoder to flush; draining must
                // happen before stop, or the final frames are lost.
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drainToEndOfStream();
            }
            codec.stop();
            codec.release();
        }
        if(outputStream != null){
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log.w("AudioEncoder", Log.getStackTraceString(e));
            }
        }
    }

    private void drainToEndOfStream() {
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        while (true) {
            // Waits indefinitely; negative info codes just loop back to wait again.
            int outIndex = codec.dequeueOutputBuffer(bi, -1);
            if (outIndex < 0) {
                continue;
            }
            // The end-of-stream buffer can be empty, so only non-config buffers with data are
            // written, but it is still released before returning.
            if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bi.size > 0) {
                writeFrame(outIndex, bi);
            }
            codec.releaseOutputBuffer(outIndex, false);
            if ((bi.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    /** Writes one encoded frame from the codec's output buffer to the file, behind its ADTS header. */
    private void writeFrame(int outIndex, MediaCodec.BufferInfo bi) {
        ByteBuffer outputBuffer = MediaCodecUtil.getOutputBuffer(codec, outIndex);
        // write header
        byte[] header = new byte[7 + bi.size];
        AacAdtsHeader.writeHeader(header, header.length, sampleRate, channelCount);
        // get aac raw data
        outputBuffer.get(header, 7, bi.size);
        // output
        try {
            outputStream.write(header, 0, header.length);
        } catch (IOException e) {
            Log.w("AudioEncoder", Log.getStackTraceString(e));
        }
    }
}
