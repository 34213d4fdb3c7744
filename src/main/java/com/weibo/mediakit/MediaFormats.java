/*
 * Builds the MediaFormat settings used for encoding. Video is H.264/AVC, with a bitrate estimated
 * from the frame size, a fixed 25 fps and one key frame per second. Audio is AAC-LC at 128 kbps.
 * The static sampleRate and channelCount are shared defaults that AacEncoder reads when its fields
 * are initialized. selectColorFormat asks MediaCodecUtil for a color format that an AVC encoder
 * accepts, ready to pass to createVideoFormat.
 */
package com.weibo.mediakit;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.weibo.mediakit.util.MediaCodecUtil;

/**
 * <ul>
 * <li>Create video encode format
 * <li>Audio encode format
 * </ul>
 */
public class MediaFormats {
    /**
     * Shared default in Hz; these statics are mutable, so a change affects every AacEncoder
     * created afterwards.
     */
    public static int sampleRate = 44100;
    public static int channelCount = 2;

    /**
     * The bitrate is five times the pixel count, for example 1280x720 gives 5 * 921600 = 4608000
     * bps; Java's float-to-int cast clamps any product above Integer.MAX_VALUE to it.
     */
    public static int estimateBitrate(int width, int height) {
        float factor = 5;
        return (int) (factor * width * height);
    }

    public static MediaFormat createDefaultVideoFormat(int width, int height, int colorFromat) {
        int bitrate = estimateBitrate(width, height);
        return createVideoFormat(width, height, bitrate, colorFromat);
    }

    public static MediaFormat createVideoFormat(int width, int height, int bitrate, int colorFormat) {
        final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat encodeFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // KEY_I_FRAME_INTERVAL is in seconds, so at 25 fps a key frame comes every 25 frames.
        encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return encodeFormat;
    }

    /**
     * Create audio encode format
     *
     * @param sampleRate   sample rate in Hz
     * @param channelCount number of channels
     * @return MediaFormat
     */
    public static MediaFormat createAudioFormat(int sampleRate, int channelCount) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Any count other than 1, including 0 or 6, gets the stereo mask.
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
        // Caps each input chunk at 262144 bytes, which bounds the PCM size a single encode call
        // can queue.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 256 * 1024);
        return format;
    }

    public static int selectColorFormat() {
        final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
        return MediaCodecUtil.selectColorFormat(MediaCodecUtil.findEncoderForType(MIME_TYPE), MIME_TYPE);
    }
}
