package com.sina.weibocamera.testing;

import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

import com.sina.weibocamera.camerakit.manager.db.AppDatabaseProvider;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LocationTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Helpers for the video tests: a copy of the stand-in server's clip on the app's storage, work off
 * the main thread (the drafts database refuses the main thread) and laying a view out so its list
 * rows exist.
 */
public final class Media {
    private Media() {
    }

    /** A fresh copy of stubs/server/media/clip.mp4 in the app's files; returns its path. */
    public static String clip() {
        return copy("clip.mp4", "clip_" + System.nanoTime() + ".mp4");
    }

    /** A fresh copy of stubs/server/media/song.m4a; returns its path. */
    public static String song() {
        return copy("song.m4a", "song_" + System.nanoTime() + ".m4a");
    }

    /**
     * Lets Robolectric's media player play the file (by path and by uri) for durationMs and its
     * metadata reader report that length and a 64 x 64 picture. Nothing is decoded here.
     */
    public static String playable(String path, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.instance, Uri.parse(path)), info);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "1");
        return path;
    }

    /**
     * Lets the export run on Robolectric's media classes: an AVC encoder and decoder that copy
     * their input, and the file's video track (64 x 64) for the extractor; the muxer then writes
     * the samples out. Nothing is really encoded.
     */
    public static String exportable(String path) {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, avcEncoder(64, 64, 64 * 64 * 4));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64), new byte[6144]);
        return playable(path, 3000);
    }

    /**
     * Lists an AVC encoder of the given frame size (YUV420 semi-planar) and lets it copy its input
     * into buffers of the given size; returns that copying codec.
     */
    public static ShadowMediaCodec.CodecConfig avcEncoder(int width, int height, int bufferSize) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[]{COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // A codec list read earlier in the test (or by an earlier test's thread) is cached empty.
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        return copy;
    }

    private static String copy(String name, String to) {
        File out = new File(BaseApplication.instance.getFilesDir(), to);
        try {
            Files.copy(new File("stubs/server/media/" + name).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.getAbsolutePath();
    }

    /** The database is kept for the process; each test opens it again in its own application. */
    public static void resetDatabase() {
        try {
            Field field = AppDatabaseProvider.class.getDeclaredField("database");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The location tracker is kept for the process and holds the location service of the test
     * that first used it; each test starts it again on its own application.
     */
    public static void resetLocation() {
        try {
            for (String name : new String[]{"locationManager", "receiving"}) {
                Field field = LocationTracker.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(LocationTracker.getInstance(), name.equals("receiving") ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void inBackground(Runnable work) {
        inBackground(() -> {
            work.run();
            return null;
        });
    }

    public static <T> T inBackground(Callable<T> work) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            executor.shutdown();
        }
    }

    /** Measures and lays the view out at phone size and returns it. */
    public static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }
}
