/*
 * Stand-in for the maker's native media editor (com.weibo.av.editor, an ffmpeg-style engine that
 * is not served). It does the jobs the video exporter and the effect screen ask for with Android's
 * own media classes: converting a sound file to AAC (decode, then encode), dropping the sound of a
 * video and joining videos (both by copying samples), and turning a video backwards (decode every
 * picture and sound buffer to a scratch file, then encode them last to first). Mixing two sound
 * tracks needs the engine itself: here it answers failure, and the exporter then lays the music
 * alone under the video. Every job returns 0 on success, as the engine does.
 */
package com.weibo.av.editor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaEditor {
    private static final long TIMEOUT_US = 10000;
    private static MediaEditor instance;

    private MediaEditor() {
    }

    /**
     * One shared instance serves the whole process, and the context argument is not used.
     */
    public static synchronized MediaEditor getInstance(Context context) {
        if (instance == null) {
            instance = new MediaEditor();
        }
        return instance;
    }

    /** Not done by the stand-in: answers failure. */
    public int mixAudio(String videoPath, String audioPath, String outPath) {
        return -1;
    }

    /** Decodes the first sound track of inPath and writes it as AAC with ADTS headers. */
    public int convertToAac(String inPath, String outPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            extractor.setDataSource(inPath);
            int track = findTrack(extractor, "audio/");
            if (track < 0) {
                return -1;
            }
            extractor.selectTrack(track);
            MediaFormat inFormat = extractor.getTrackFormat(track);
            int sampleRate = inFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = inFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            MediaFormat outFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            outFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            boolean encodeDone = false;
            while (!encodeDone) {
                if (!inputDone) {
                    inputDone = feedDecoder(extractor, decoder);
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer pcm = decoder.getOutputBuffer(index);
                        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                        if (in >= 0) {
                            ByteBuffer buffer = encoder.getInputBuffer(in);
                            buffer.clear();
                            pcm.position(info.offset).limit(info.offset + info.size);
                            buffer.put(pcm);
                            encoder.queueInputBuffer(in, 0, info.size, info.presentationTimeUs,
                                    end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }
                        decoder.releaseOutputBuffer(index, false);
                        decodeDone = end;
                    }
                }
                // Encoder output is polled on every pass, even while decoded buffers are still
                // being fed in, so both codecs keep moving in step.
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // Each AAC frame gets a 7-byte ADTS header in front so the file plays as
                        // raw AAC; codec config buffers are skipped, since the header already
                        // carries the rate and channel count.
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame, sampleRate, channels);
                        ByteBuffer aac = encoder.getOutputBuffer(index);
                        aac.position(info.offset);
                        aac.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(index, false);
                } else if (decodeDone && index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encodeDone = true;
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            extractor.release();
        }
    }

    /** The video of inPath without its sound. */
    public int muteAudio(String inPath, String outPath) {
        return concat(outPath, new String[]{inPath}, false);
    }

    /** The videos one after another, with their sound, in the formats of the first. */
    public int concatVideos(String outPath, String[] inPaths) {
        return concat(outPath, inPaths, true);
    }

    /**
     * The video of inPath played backwards into outPath: its pictures last to first, and its sound
     * too, backwards sample by sample. Both are decoded whole to a scratch file beside outPath and
     * encoded again in the source's formats.
     */
    public int reverseVideo(String inPath, String outPath) {
        File scratch = new File(outPath + ".frames");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try (RandomAccessFile store = new RandomAccessFile(scratch, "rw")) {
            extractor.setDataSource(inPath);
            int video = findTrack(extractor, "video/");
            int audio = findTrack(extractor, "audio/");
            if (video < 0) {
                return -1;
            }
            // out is the same muxer, made final so that the anonymous sinks below can use it.
            final MediaMuxer out = muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat videoFormat = extractor.getTrackFormat(video);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            // The sound is encoded first and held until the video's format lets the muxer start.
            final MediaFormat[] soundFormat = new MediaFormat[1];
            final List<byte[]> sound = new ArrayList<>();
            final List<MediaCodec.BufferInfo> soundInfo = new ArrayList<>();
            if (audio >= 0) {
                reverseTrack(extractor, audio, store, new Sink() {
                    @Override
                    public void format(MediaFormat format) {
                        soundFormat[0] = format;
                    }

                    @Override
                    public void sample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                        byte[] bytes = new byte[info.size];
                        buffer.get(bytes);
                        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                        copy.set(0, info.size, info.presentationTimeUs, info.flags);
                        sound.add(bytes);
                        soundInfo.add(copy);
                    }
                });
                // The sound samples are already copied into memory, so the scratch file is emptied
                // and the video's pictures are written from offset 0.
                store.setLength(0);
            }
            reverseTrack(extractor, video, store, new Sink() {
                private int track;

                @Override
                public void format(MediaFormat format) {
                    track = out.addTrack(format);
                    // A muxer needs all of its tracks added before start, so the held sound track
                    // joins only when the video encoder reports its format and is then written in
                    // one go; with no sound, soundFormat stays null and only video is muxed.
                    int soundTrack = soundFormat[0] != null ? out.addTrack(soundFormat[0]) : -1;
                    out.start();
                    for (int i = 0; soundTrack >= 0 && i < sound.size(); i++) {
                        out.writeSampleData(soundTrack, ByteBuffer.wrap(sound.get(i)), soundInfo.get(i));
                    }
                }

                @Override
                public void sample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    out.writeSampleData(track, buffer, info);
                }
            });
            muxer.stop();
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    // not started
                }
            }
            extractor.release();
            scratch.delete();
        }
    }

    /** Where an encoder's output goes: its format once, then each encoded sample. */
    private interface Sink {
        void format(MediaFormat format);

        void sample(ByteBuffer buffer, MediaCodec.BufferInfo info);
    }

    /**
     * Decodes one track into store, then encodes its buffers last to first with their times
     * counted back from the end. Sound buffers are also turned around inside, sample by sample.
     */
    private void reverseTrack(MediaExtractor extractor, int track, RandomAccessFile store, Sink sink)
            throws IOException {
        MediaFormat source = extractor.getTrackFormat(track);
        boolean sound = source.getString(MediaFormat.KEY_MIME).startsWith("audio/");
        // Each decoded buffer: where it lies in store, its size, its time and its length in time.
        List<long[]> buffers = new ArrayList<>();
        MediaFormat decoded = source;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaCodec decoder = MediaCodec.createDecoderByType(source.getString(MediaFormat.KEY_MIME));
        try {
            decoder.configure(source, null, null, 0);
            decoder.start();
            extractor.selectTrack(track);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    inputDone = feedDecoder(extractor, decoder);
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoded = decoder.getOutputFormat();
                } else if (index >= 0) {
                    if (info.size > 0) {
                        byte[] bytes = new byte[info.size];
                        ByteBuffer buffer = decoder.getOutputBuffer(index);
                        buffer.position(info.offset);
                        buffer.get(bytes);
                        // The duration slot stays 0 here; for sound it is filled in once the
                        // decoded rate is known, and for video it stays 0.
                        buffers.add(new long[]{store.getFilePointer(), info.size, info.presentationTimeUs, 0});
                        store.write(bytes);
                    }
                    decoder.releaseOutputBuffer(index, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            extractor.unselectTrack(track);
        } finally {
            decoder.release();
        }

        MediaFormat format;
        int frame = 0;
        int largest = 0;
        for (long[] buffer : buffers) {
            largest = Math.max(largest, (int) buffer[1]);
        }
        if (sound) {
            int rate = decoded.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = decoded.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Two bytes per channel, as for 16-bit PCM: stereo gives 4-byte frames.
            frame = channels * 2;
            for (long[] buffer : buffers) {
                // Duration in microseconds: a 4096-byte stereo buffer at 44100 Hz holds 1024
                // frames, which gives 1024 * 1000000 / 44100 = 23219.
                buffer[3] = buffer[1] / frame * 1000000L / rate;
            }
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        } else {
            format = MediaFormat.createVideoFormat(source.getString(MediaFormat.KEY_MIME),
                    source.getInteger(MediaFormat.KEY_WIDTH), source.getInteger(MediaFormat.KEY_HEIGHT));
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, decoded.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                    ? decoded.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                    : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, source.containsKey(MediaFormat.KEY_BIT_RATE)
                    ? source.getInteger(MediaFormat.KEY_BIT_RATE)
                    : 5 * format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, source.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? source.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        }
        // The largest decoded buffer sets the input size, so every stored buffer fits into one
        // encoder input.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, largest);
        long end = 0;
        for (long[] buffer : buffers) {
            // end is the latest time plus duration: for two sound buffers at 0 and 23219, each
            // lasting 23219, it is 46438.
            end = Math.max(end, buffer[2] + buffer[3]);
        }

        MediaCodec encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            int next = buffers.size() - 1;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0 && next < 0) {
                        // When every buffer has been queued, the end of the stream is queued at
                        // time end.
                        encoder.queueInputBuffer(index, 0, 0, end, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else if (index >= 0) {
                        long[] buffer = buffers.get(next--);
                        byte[] bytes = new byte[(int) buffer[1]];
                        store.seek(buffer[0]);
                        store.readFully(bytes);
                        // Sound frames are mirrored inside the buffer: 8 bytes of mono (2-byte
                        // frames) swap frame 0 with 3 and frame 1 with 2; for video, frame is 0
                        // and nothing is swapped.
                        for (int i = 0; frame > 0 && i < bytes.length / frame / 2; i++) {
                            swap(bytes, i * frame, bytes.length - (i + 1) * frame, frame);
                        }
                        ByteBuffer input = encoder.getInputBuffer(index);
                        input.clear();
                        input.put(bytes);
                        // Times are counted back from end: with end 46438, the buffer at 23219
                        // becomes 0 and the one at 0 becomes 23219.
                        encoder.queueInputBuffer(index, 0, bytes.length, end - buffer[2] - buffer[3], 0);
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    sink.format(encoder.getOutputFormat());
                } else if (index >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer output = encoder.getOutputBuffer(index);
                        output.position(info.offset).limit(info.offset + info.size);
                        sink.sample(output, info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            encoder.release();
        }
    }

    /** Swaps the length bytes at a with those at b. */
    private static void swap(byte[] bytes, int a, int b, int length) {
        for (int i = 0; i < length; i++) {
            byte t = bytes[a + i];
            bytes[a + i] = bytes[b + i];
            bytes[b + i] = t;
        }
    }

    private int concat(String outPath, String[] inPaths, boolean withAudio) {
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoOut = -1;
            int audioOut = -1;
            long offset = 0;
            for (int n = 0; n < inPaths.length; n++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(inPaths[n]);
                    int video = findTrack(extractor, "video/");
                    int audio = withAudio ? findTrack(extractor, "audio/") : -1;
                    if (n == 0) {
                        // Track formats come from the first input only; later inputs are copied
                        // into these same tracks.
                        videoOut = muxer.addTrack(extractor.getTrackFormat(video));
                        if (audio >= 0) {
                            audioOut = muxer.addTrack(extractor.getTrackFormat(audio));
                        }
                        muxer.start();
                    }
                    long end = copy(extractor, video, muxer, videoOut, offset);
                    if (audio >= 0 && audioOut >= 0) {
                        end = Math.max(end, copy(extractor, audio, muxer, audioOut, offset));
                    }
                    // The next input starts 1 microsecond after the latest sample time written, so
                    // times keep rising across files.
                    offset = end + 1;
                } finally {
                    extractor.release();
                }
            }
            muxer.stop();
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    // not started
                }
            }
        }
    }

    /** Copies one track's samples with their times moved by offsetUs; returns the last time. */
    private long copy(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack, long offsetUs) {
        extractor.selectTrack(track);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = offsetUs;
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // last is the shifted time of the newest sample, not the end of its duration.
            last = offsetUs + extractor.getSampleTime();
            info.set(0, size, last, extractor.getSampleFlags());
            muxer.writeSampleData(outTrack, buffer, info);
            extractor.advance();
        }
        extractor.unselectTrack(track);
        return last;
    }

    /**
     * Hands the decoder the extractor's next sample, if it has a free input buffer; true once the
     * end of the stream has been queued.
     */
    private static boolean feedDecoder(MediaExtractor extractor, MediaCodec decoder) {
        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
        if (size < 0) {
            // An empty buffer flagged as the end of the stream tells the decoder that no more
            // input follows.
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        extractor.advance();
        return false;
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** The 7-byte ADTS header of one AAC-LC frame of the given length (header included). */
    private static void writeAdtsHeader(byte[] frame, int sampleRate, int channels) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        // A rate missing from the table falls back to index 4, the slot for 44100 Hz.
        int rate = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                rate = i;
            }
        }
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // Profile bits 01 mark AAC-LC; the 13-bit frame length is spread over bytes 3 to 5, and
        // the remaining bits set buffer fullness to 0x7FF.
        frame[2] = (byte) ((1 << 6) + (rate << 2) + (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
