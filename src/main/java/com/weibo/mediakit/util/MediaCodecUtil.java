/*
 * Wraps MediaCodec lookups in two ways: buffer access uses the per-index call on Lollipop and
 * later and the array call before it, and a scan of the system codec list finds an encoder for a
 * MIME type that offers a recognized YUV420 color format. findEncoderForType relies on
 * selectColorFormat, which checks each offered format against supportedColorFormats through
 * isRecognizedColorFormat.
 */
package com.weibo.mediakit.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public class MediaCodecUtil {

    /**
     * Only these two formats count as recognized; their order here does not matter, because
     * selectColorFormat follows the codec's own order.
     */
    private static int[] supportedColorFormats = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};

    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            return codec.getInputBuffers()[index];
        }
    }

    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return codec.getOutputBuffers()[index];
        }
    }

    /**
     * Returns the first encoder in list order whose type matches mimeType, ignoring case, and that
     * has a recognized color format, or null if none does.
     */
    public static MediaCodecInfo findEncoderForType(final String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    if (selectColorFormat(codecInfo, mimeType) > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    // 返回编码器支持的第一个可识别的色彩格式，找不到时返回 0
    public static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        int result = 0;
        MediaCodecInfo.CodecCapabilities caps;
        try {
            // 查询编码器能力时临时提高线程优先级
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // 注意这个 caps is android.media.MediaCodecInfo.CodecCapabilities
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            // Resets the thread to normal priority even if the capability query throws, rather
            // than restoring whatever priority it had before.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        for (int i = 0; i < caps.colorFormats.length; i++) {
            int colorFormat = caps.colorFormats[i];
            if (isRecognizedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        if (result == 0) {
            Log.e("MediaKit", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        }
        return result;
    }

    public static boolean isRecognizedColorFormat(int colorFormat) {
        boolean result = false;
        int count = supportedColorFormats != null ? supportedColorFormats.length : 0;
        for (int i = 0; i < count; i++) {
            if (supportedColorFormats[i] == colorFormat) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Rounds up to the next multiple of 16, so 1080 becomes 1088 and 1088 stays; negative values
     * are returned unchanged because the remainder is zero or less.
     */
    public static int alignTo16(int value) {
        if (value % 16 > 0) {
            return (value / 16) * 16 + 16;
        } else {
            return value;
        }
    }
}
