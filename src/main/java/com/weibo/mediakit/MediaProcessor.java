/*
 * Runs whole-file jobs with MediaExtractor, an encoder and a muxer wrapper. processVideo decodes
 * the video track, lets the callback draw each frame with GL, reads the pixels back, converts them
 * to ARGB and then YUV 4:2:0, encodes them and copies the source's audio samples unchanged.
 * replaceAudio and changeSpeed share remux, which copies compressed samples without re-encoding,
 * dividing video times by the speed and cutting audio at the last video time. Each job catches
 * exceptions, releases what it opened in finally and returns false on failure.
 */
package com.weibo.mediakit;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;

import com.weibo.mediakit.codec.FilterTimelineDecoder;
import com.weibo.mediakit.codec.FrameListener;
import com.weibo.mediakit.codec.VideoEncoder;
import com.weibo.mediakit.muxer.MediaMuxerWrapper;
import com.weibo.mediakit.muxer.MediaMuxerWrapper.TrackType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Whole-file video jobs: rendering a video through filters, replacing its sound, changing its
 * speed. Each returns whether the output file was written.
 */
public class MediaProcessor {

    /**
     * Decodes the video into the callback's texture, lets the callback draw each frame in the GL
     * context current on this thread, reads the drawing back and encodes it into outPath, with
     * the source's sound copied over.
     */
    public static boolean processVideo(String path, String outPath, FilterTimelineDecoder.SurfaceCallback callback,
                                       Context context) {
        MediaMetadata metadata = MediaUtils.getMetadata(path);
        final int width = metadata.width;
        final int height = metadata.height;
        // Decides below whether frames are packed semi-planar or planar before encoding.
        final int colorFormat = MediaFormats.selectColorFormat();
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxerWrapper muxer = null;
        VideoEncoder encoder = null;
        FilterTimelineDecoder decoder = null;
        try {
            video.setDataSource(path);
            audio.setDataSource(path);
            int audioTrack = MediaUtils.findTrack(audio, "audio/");
            // The muxer gets two tracks only when the source has audio; sink is a final alias the
            // encoder's listener can capture, while muxer stays assignable for the finally block.
            final MediaMuxerWrapper sink = muxer = new MediaMuxerWrapper(outPath, audioTrack >= 0 ? 2 : 1);
            muxer.setOrientationHint(metadata.rotation);
            if (audioTrack >= 0) {
                muxer.setTrackFormat(TrackType.AUDIO, audio.getTrackFormat(audioTrack));
            }
            final VideoEncoder videoEncoder = encoder = new VideoEncoder(
                    MediaFormats.createDefaultVideoFormat(width, height, colorFormat), muxer);
            encoder.setListener(new FrameListener() {
                @Override
                public void onFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    sink.writeSampleData(TrackType.VIDEO, buffer, info);
                }
            });
            // Made once and reused for every frame; for 1280x720 they hold 3,686,400 RGBA bytes
            // and 1,382,400 YUV bytes (921,600 luma plus half that of chroma).
            final ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            final int[] argb = new int[width * height];
            final byte[] yuv = new byte[width * height * 3 / 2];
            decoder = new FilterTimelineDecoder(video, MediaUtils.findTrack(video, "video/"), callback);
            decoder.decode(new FrameListener() {
                @Override
                public void onFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    // Resets the position so glReadPixels fills the buffer from its start on each
                    // frame.
                    rgba.clear();
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
                    toArgb(rgba, width, height, argb);
                    // The encoded frame keeps the decoder's presentation time, so output timing
                    // follows the source.
                    toYuv420(argb, width, height, colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, yuv);
                    videoEncoder.encode(yuv, yuv.length, info.presentationTimeUs);
                }
            });
            // Audio is copied only after every video frame is encoded, at normal speed and with no
            // end limit.
            if (audioTrack >= 0) {
                copyTrack(audio, audioTrack, muxer, TrackType.AUDIO, 1f, Long.MAX_VALUE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releases run whether or not the job failed; decoder and encoder go before the muxer,
            // the extractors last.
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            video.release();
            audio.release();
        }
    }

    /** The video of videoPath with the sound of audioPath, cut to the video's length. */
    public static boolean replaceAudio(String videoPath, String audioPath, String outPath, Context context) {
        return remux(videoPath, audioPath, outPath, 1f);
    }

    /** The video played factor times as fast (2 = twice as fast); the sound is left out. */
    public static boolean changeSpeed(String path, String outPath, float factor, Context context) {
        return remux(path, null, outPath, factor);
    }

    private static boolean remux(String videoPath, String audioPath, String outPath, float speed) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxerWrapper muxer = null;
        try {
            video.setDataSource(videoPath);
            int videoTrack = MediaUtils.findTrack(video, "video/");
            int audioTrack = -1;
            if (audioPath != null) {
                audio.setDataSource(audioPath);
                audioTrack = MediaUtils.findTrack(audio, "audio/");
            }
            muxer = new MediaMuxerWrapper(outPath, audioTrack >= 0 ? 2 : 1);
            // Rotation is taken from the video file so the output keeps its display orientation.
            muxer.setOrientationHint(MediaUtils.getMetadata(videoPath).rotation);
            muxer.setTrackFormat(TrackType.VIDEO, video.getTrackFormat(videoTrack));
            if (audioTrack >= 0) {
                muxer.setTrackFormat(TrackType.AUDIO, audio.getTrackFormat(audioTrack));
            }
            // end is the last video time written after scaling, so the audio below stops there;
            // with replaceAudio at speed 1 a 10 s video ends near 10,000,000 µs and later audio
            // samples are dropped.
            long end = copyTrack(video, videoTrack, muxer, TrackType.VIDEO, speed, Long.MAX_VALUE);
            if (audioTrack >= 0) {
                copyTrack(audio, audioTrack, muxer, TrackType.AUDIO, 1f, end);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            video.release();
            audio.release();
        }
    }

    /**
     * Copies a track's samples up to endUs, with times divided by speed; returns the last time
     * written.
     */
    private static long copyTrack(MediaExtractor extractor, int track, MediaMuxerWrapper muxer, TrackType type,
                                  float speed, long endUs) {
        extractor.selectTrack(track);
        // One reused 1 MiB buffer holds each sample in turn.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        int size;
        // readSampleData returns a negative size at the end of the track, ending the loop.
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // Sample times are divided by speed: at speed 2 a sample at 1,000,000 µs is written at
            // 500,000 µs.
            long time = (long) (extractor.getSampleTime() / speed);
            // A sample exactly at endUs is still written; Long.MAX_VALUE copies the whole track.
            if (time > endUs) {
                break;
            }
            // The extractor's sync flag becomes the codec key-frame flag the muxer receives.
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, time, flags);
            muxer.writeSampleData(type, buffer, info);
            last = time;
            extractor.advance();
        }
        extractor.unselectTrack(track);
        return last;
    }

    /**
     * BT.601 YUV 4:2:0 of ARGB pixels (top row first): planar (I420) or semi-planar (NV12).
     */
    public static void toYuv420(int[] argb, int width, int height, boolean semiPlanar, byte[] out) {
        // Luma fills the first width*height bytes; chroma follows, one U and V per 2x2 block,
        // taken from its top-left pixel.
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Integer BT.601 studio-range luma: black gives 16, white gives ((220*255+128)>>8)
                // + 16 = 235.
                out[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // For grey pixels the weights cancel, e.g. white gives ((0*255+128)>>8) + 128
                    // = 128, so U and V both sit at 128.
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    // Index of the 2x2 block in a quarter-size chroma plane; for width 4 the pixel
                    // at x 2, y 0 gives c = 1.
                    int c = (y / 2) * (width / 2) + x / 2;
                    // NV12 interleaves U and V after luma: with width 4 and height 2 (frame 8), c
                    // = 1 writes U at 10 and V at 11; I420 puts all U then all V, writing U at 9
                    // and V at 8 + 2 + 1 = 11.
                    if (semiPlanar) {
                        out[frame + c * 2] = u;
                        out[frame + c * 2 + 1] = v;
                    } else {
                        out[frame + c] = u;
                        out[frame + frame / 4 + c] = v;
                    }
                }
            }
        }
    }

    /**
     * ARGB pixels, top row first, of a GL read-back (RGBA bytes, bottom row first).
     */
    private static void toArgb(ByteBuffer rgba, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            // GL rows start at the bottom, so output row y reads source row height-1-y; with
            // height 3, row 0 comes from row 2.
            int src = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                // Alpha bits stay 0, which toYuv420 never reads.
                argb[y * width + x] = (rgba.get(src + x * 4) & 0xff) << 16
                        | (rgba.get(src + x * 4 + 1) & 0xff) << 8 | rgba.get(src + x * 4 + 2) & 0xff;
            }
        }
    }
}
