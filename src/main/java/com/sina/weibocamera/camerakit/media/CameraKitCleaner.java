package com.sina.weibocamera.camerakit.media;

import android.os.Environment;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.video.render.FilterTimeline;

import java.io.File;
import java.util.List;
import java.util.Stack;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Turns an edited clip into the finished video file, and clears the temporary files the editing
 * left behind.
 */
public class CameraKitCleaner {
    private static CameraKitCleaner instance = new CameraKitCleaner();

    private CameraKitCleaner() {
    }

    public static CameraKitCleaner getInstance() {
        return instance;
    }

    /**
     * Renders the clip through its time effects, filters and watermarks, then lays the music
     * and/or the original sound under it. Runs on the io thread and emits the path of the finished
     * video (in the public movies folder) on the main thread, or an error when a step fails.
     */
    public Flowable<String> combineVideo(String srcPath, Stack<FilterTimeline.Segment> sequences, List<Filter> filters,
                                         String musicPath, boolean keepVoice, List<Watermark> watermarks) {
        return Flowable.<String>create(emitter -> {
            String rendered = BitmapUtils2.getDirectory(3) + System.currentTimeMillis() + "_render.mp4";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            String outPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            boolean success = VideoExporter.exportVideo(BaseApplication.instance, sequences, filters, srcPath,
                    rendered, watermarks, null)
                    && VideoExporter.mixAudio(rendered, outPath, musicPath, keepVoice, BaseApplication.instance);
            FileUtils.deleteFile(rendered);
            if (success) {
                emitter.onNext(outPath);
                emitter.onComplete();
            } else {
                emitter.onError(new IllegalStateException("combining " + srcPath + " failed"));
            }
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain());
    }

    /**
     * Deletes the temporary files of earlier edits and exports.
     */
    public void clean() {
        FileUtils.deleteDirectory(BitmapUtils2.getDirectory(3));
    }
}
