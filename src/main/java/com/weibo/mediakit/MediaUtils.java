/*
 * Reads a media file's metadata through MediaMetadataRetriever, finds tracks by mime prefix
 * through MediaExtractor, and copies the leading audio samples of one file into another. Each
 * public method opens its own retriever or extractor on the path and releases it in a finally
 * block before returning. The extractor overload of findTrack serves the path overload, hasAudio
 * and clipAudio, and leaves the extractor open for its caller.
 */
package com.weibo.mediakit;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.weibo.mediakit.util.FileParseUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Facts about media files, and cutting an audio file short.
 */
public class MediaUtils {

    /** Size, rotation, duration (ms), bitrate and track count; all 0 when the file cannot be read. */
    public static MediaMetadata getMetadata(String path) {
        // Fields never assigned, because setDataSource or an extraction threw first, keep their
        // Java defaults: 0 for the numbers and null for mimeType.
        MediaMetadata metadata = new MediaMetadata();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            metadata.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            metadata.width = FileParseUtil.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            metadata.height = FileParseUtil.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            metadata.rotation = FileParseUtil.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            metadata.duration = FileParseUtil.parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            metadata.bitrate = FileParseUtil.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            metadata.tracks = FileParseUtil.parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release sits in its own try, so an exception from it cannot escape and the partly
            // filled metadata is still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return metadata;
    }

    /** Duration in ms. */
    public static long getDuration(String path) {
        return getMetadata(path).duration;
    }

    public static boolean hasAudio(String path) {
        return findTrack(path, "audio/") >= 0;
    }

    /** Index of the first track whose mime type starts with the prefix, or -1. */
    public static int findTrack(String path, String mimePrefix) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return findTrack(extractor, mimePrefix);
        } catch (IOException e) {
            // Only an IOException from setDataSource becomes -1; other exceptions propagate after
            // the finally block has released the extractor.
            return -1;
        } finally {
            extractor.release();
        }
    }

    public static int findTrack(MediaExtractor extractor, String mimePrefix) {
        // Tracks are scanned in index order and the first match wins: for tracks video/avc then
        // audio/mp4a-latm with prefix "audio/", the result is 1. A track with no mime string is
        // skipped.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the frames of an MP3 file that start before durationMs into dst; MP3 frames carry
     * their own headers, so the copy plays as a shorter MP3.
     */
    public static boolean clipAudio(String src, String dst, long durationMs) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(src);
            int track = findTrack(extractor, "audio/");
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            byte[] bytes = new byte[buffer.capacity()];
            try (FileOutputStream out = new FileOutputStream(dst)) {
                int size;
                // getSampleTime is in microseconds, hence durationMs * 1000. With durationMs 5000,
                // the loop stops at the first sample at or after 5,000,000 µs, or when
                // readSampleData returns a negative size at the end of the track. Each sample is
                // copied from the buffer into the array and written unchanged.
                while ((size = extractor.readSampleData(buffer, 0)) >= 0
                        && extractor.getSampleTime() < durationMs * 1000) {
                    buffer.get(bytes, 0, size);
                    buffer.clear();
                    out.write(bytes, 0, size);
                    extractor.advance();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            extractor.release();
        }
    }
}
