/*
 * Offline video production built on the media libraries. exportVideo decodes a source video and
 * renders each frame through an offscreen timeline. That timeline applies watermarks, an optional
 * effect, per-segment filters and export counterparts of the preview filters, and the result is
 * encoded to a new file. mixAudio and mixMusic clip a music track to the video's duration, convert
 * it to AAC, then mix or replace the audio, and delete their temp files afterwards. concatVideos
 * applies each clip's speed through applySpeed and speedToFactor, then joins the clips into a new
 * .mp4 in a temp directory.
 */
package com.sina.weibocamera.camerakit.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.manager.SequenceManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.STFaceDetector;
import com.sina.weibocamera.camerakit.process.effect.EffectRender;
import com.sina.weibocamera.camerakit.process.filter.preset.BigEyeFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SkinSmoothingFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SlimFaceFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.WhiteningFilter;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.weibo.av.editor.MediaEditor;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.extra.render.sticker.WatermarkRenderCreator;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.offscreen.TimelineOffscreenProcess;
import com.weibo.image.video.render.FilterTimeline;
import com.weibo.image.video.render.OffscreenInput;
import com.weibo.mediakit.MediaMetadata;
import com.weibo.mediakit.MediaProcessor;
import com.weibo.mediakit.MediaUtils;
import com.weibo.mediakit.codec.FilterTimelineDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class VideoExporter {

    /**
     * Returns what MediaProcessor.processVideo reports; destroy runs after it returns, whether it
     * succeeded or not. Each element of segments must be a SequenceSeekBar.Segment, because of the
     * cast in the loop below.
     */
    public static boolean exportVideo(Context context, Stack<FilterTimeline.Segment> segments, List<Filter> filters, String path, String outPath, List<Watermark> itemList, EffectRender render) {

        MediaMetadata metadata = MediaUtils.getMetadata(path);
        // The offscreen canvas is sized from the source's metadata width and height.
        TimelineOffscreenProcess rectifyProcess = new TimelineOffscreenProcess(metadata.width, metadata.height);
        rectifyProcess.setFaceDetect(new STFaceDetector(context, null));
        List<FilterTimeline.Segment> timelineSegments = new ArrayList<>();
        {
            // The main segment spans from 0 to the metadata duration scaled by 1000, so a duration
            // of 5000 gives an endTime of 5,000,000.
            SequenceSeekBar.Segment mainSegment = new SequenceSeekBar.Segment();
            mainSegment.startTime = 0;
            mainSegment.endTime = metadata.duration * 1000L;
            if (ListUtils.isNotEmpty(itemList)) {
                for (Watermark item : itemList) {
                    // A separate sticker render is built for every watermark in every segment, so
                    // renders are never shared between segments.
                    StickerRender watermarkRender = WatermarkRenderCreator.createWatermarkRender(context, item.path, item.x, item.y, item.scale);
                    Adjuster adjuster = new Adjuster(watermarkRender);
                    // Initial progress is fixed at 100 for every watermark here and for the effect
                    // render below.
                    adjuster.setInitProgress(100);
                    FilterExt ext = new FilterExt();
                    ext.setAdjuster(adjuster);
                    mainSegment.filters.add(ext);
                }
            }

            if(render != null){
                Adjuster adjuster = new Adjuster(render);
                adjuster.setInitProgress(100);
                FilterExt ext = new FilterExt();
                ext.setAdjuster(adjuster);
                mainSegment.filters.add(ext);
            }

            // The main segment joins the timeline only when it carries a watermark or the effect;
            // with neither, only the converted user segments remain.
            if (ListUtils.isNotEmpty(itemList) || render != null) {
                timelineSegments.add(mainSegment);
            }

        }

        // Each user segment is converted by SequenceManager and then gets its own copies of the
        // watermarks, in addition to those on the main segment.
        for (FilterTimeline.Segment segment : segments) {
            FilterTimeline.Segment s = SequenceManager.getInstance().toTimelineSegment((SequenceSeekBar.Segment) segment);
            if (ListUtils.isNotEmpty(itemList)) {
                for (Watermark item : itemList) {
                    StickerRender watermarkRender = WatermarkRenderCreator.createWatermarkRender(context, item.path, item.x, item.y, item.scale);
                    Adjuster adjuster = new Adjuster(watermarkRender);
                    adjuster.setInitProgress(100);
                    FilterExt ext = new FilterExt();
                    ext.setAdjuster(adjuster);
                    s.filters.add(ext);
                }
            }
            timelineSegments.add(s);
        }
        rectifyProcess.setKeyframes(timelineSegments);

        boolean success = false;
        List<Filter> filterList = new ArrayList<>();
        Filter exportFilter;
        // Each preview filter is mapped to its export counterpart: beauty filters by type, other
        // FilterExt filters by id. Filters with no counterpart are dropped.
        for (Filter f : filters) {
            exportFilter = null;
            Adjuster adjuster = f.getAdjuster();
            if (f instanceof SkinSmoothingFilter) {
                exportFilter = FilterManager2.getInstance().getGroupThreeSkinSmoothing();
            } else if (f instanceof SlimFaceFilter) {
                exportFilter = FilterManager2.getInstance().getGroupThreeSlimFace();
            } else if (f instanceof BigEyeFilter) {
                exportFilter = FilterManager2.getInstance().getGroupThreeBigEye();
            } else if (f instanceof WhiteningFilter) {
                exportFilter = FilterManager2.getInstance().getGroupThreeWhitening();
            } else if (f instanceof FilterExt) {
                BasicRender previewRender = adjuster.getRender();
                // For a SwitchRender, the active sub-render identifies the filter. The list-two
                // filter that owns it supplies the id looked up in list three, and if none owns
                // it, exportFilter stays null.
                if (previewRender instanceof SwitchRender) {
                    for (FilterExt filterExt : FilterManager2.getInstance().getFilterListTwo()) {
                        if (filterExt instanceof FilterExt && filterExt.getAdjuster().getRender() == ((SwitchRender) previewRender).getCurrentRender()) {
                            exportFilter = FilterManager2.getInstance().findFilterInListThree(filterExt.getId());
                            break;
                        }
                    }
                } else {
                    exportFilter = FilterManager2.getInstance().findFilterInListThree(((FilterExt) f).getId());
                }
            }

            if (exportFilter != null) {
                BasicRender exportRender = exportFilter.getAdjuster().getRender();
                // The preview adjuster's progress, start and end are copied onto the export render
                // only when it is IAdjustable; otherwise the export filter keeps its own settings.
                if (exportRender instanceof IAdjustable) {
                    IAdjustable adjustable = (IAdjustable) exportRender;
                    adjustable.adjust(adjuster.getProgress(), adjuster.getStart(), adjuster.getEnd());
                }
                filterList.add(exportFilter);
            }
        }
        // Filters must be set before rebuildGroupRender, which yields the input whose
        // SurfaceTexture is handed to the decoder callback.
        rectifyProcess.initFilters(filterList);
        final OffscreenInput offscreenInput =  rectifyProcess.rebuildGroupRender();
        success =   MediaProcessor.processVideo(path, outPath, new FilterTimelineDecoder.SurfaceCallback() {
            @Override
            public void drawFrame(long time) {
                // The timeline is moved to the frame's time before drawing, so each frame uses the
                // segment filters for its own time.
                rectifyProcess.updateForTime(time);
                offscreenInput.onDrawFrame();
            }

            @Override
            public SurfaceTexture getSurfaceTexture() {
                return offscreenInput.getSurfaceTexture();
            }
        },context);
        rectifyProcess.destroy();
        return success;
    }

    /**
     * Without music, keeping the original sound is a plain copy and dropping it mutes the track.
     * With music, the music is first clipped to the video's duration.
     */
    public static boolean mixAudio(String inPath, String outPath, String musicPath, boolean mixOriginAudio, Context context) {
        boolean success;
        if (!TextUtils.isEmpty(musicPath)) {  // 有配乐， 再判断是否还需保留原声
            long duration = MediaUtils.getDuration(inPath);
            // Generated ids keep temp names distinct across calls. Both temp files are deleted
            // whichever branch ran, even when clipping failed and they may not exist.
            String tempDir = BitmapUtils2.getDirectory(3);
            String mp3 = tempDir + ListUtils.generateId() + "_temp.mp3";
            String aac = tempDir + ListUtils.generateId() + "_temp.aac";
            success = false;
            if (MediaUtils.clipAudio(musicPath, mp3, duration)) {
                if (mixOriginAudio && MediaUtils.hasAudio(inPath)) { // 保留原声，要先混合原声和配乐
                    // A return of 0 is treated as success for every MediaEditor call here.
                    if (MediaEditor.getInstance(context).mixAudio(inPath, mp3, outPath) == 0) {
                        success = true;
                    }
                    // If mixing fails, the output falls back to the music alone and the original
                    // sound is dropped.
                    if (!success && MediaEditor.getInstance(context).convertToAac(mp3, aac) == 0) {
                        success = MediaProcessor.replaceAudio(inPath, aac, outPath,context);
                    }
                } else { // 不保留原声，只有配乐
                    if (MediaEditor.getInstance(context).convertToAac(mp3, aac) == 0) {
                        success = MediaProcessor.replaceAudio(inPath, aac, outPath,context);
                    }
                }
            }
            FileUtils.deleteFile(mp3);
            FileUtils.deleteFile(aac);
        } else { // 没选配乐，但源视频可能有声音，再特判一次

            if (mixOriginAudio) { // 保留原声，等同于简单复制
                success = FileUtils.copyFile(inPath, outPath);
            } else { // 不保留原声，只需要将源视频的音轨设为无声。
                success = MediaEditor.getInstance(context).muteAudio(inPath, outPath) == 0;
            }
        }
        return success;
    }


    /**
     * Always replaces the video's audio with the music clipped to the video's duration. Unlike
     * mixAudio, it has no mix or mute path and never checks whether musicPath is empty.
     */
    public static boolean mixMusic(String inPath, String outPath, String musicPath,Context context) {
        String tempDir = BitmapUtils2.getDirectory(3);
        long duration = MediaUtils.getDuration(inPath);
        String mp3 = tempDir + ListUtils.generateId() + "_temp.mp3";
        String aac = tempDir + ListUtils.generateId() + "_temp.aac";
        boolean success = false;
        if (MediaUtils.clipAudio(musicPath, mp3, duration)) {
            if (MediaEditor.getInstance(context).convertToAac(mp3, aac) == 0) {
                success = MediaProcessor.replaceAudio(inPath, aac, outPath,context);
            }
        }
        FileUtils.deleteFile(mp3);
        FileUtils.deleteFile(aac);
        return success;
    }

    /**
     * Returns the new .mp4 path on success, and an empty string when the list is empty or the join
     * fails. Every path in list needs an entry in speedMap, because get unboxes to int and a
     * missing key throws.
     */
    public static String concatVideos(List<String> list, HashMap<String, Integer> speedMap,Context context) {

        String outFile = BitmapUtils2.getDirectory(3) + ListUtils.generateId() + ".mp4";
        boolean success = false;
        if(ListUtils.isNotEmpty(list)){
                int len = list.size();
                String[] inPaths = new String[len];
                for (int i = 0, size = list.size(); i < size; i++) {
                    String path = list.get(i);
                    int speed = speedMap.get(path);
                    path = applySpeed(path, speed,context);
                    inPaths[i] = path;
                }
                success = MediaEditor.getInstance(context).concatVideos(outFile, inPaths) == 0;
                // Only speed-changed copies are deleted. A path still found in list is an
                // original, either at factor 1 or after a failed change, and is kept.
                for (String path : inPaths) {
                    if (!list.contains(path)) {
                        FileUtils.deleteFile(path);
                    }
                }
        }
        return success == true ? outFile : "";
    }

    /**
     * Writes the sped copy next to the source, so clip.mp4 becomes clip_<id>.mp4. At factor 1, or
     * when the change fails, the original path is returned and no copy remains.
     */
    public static String applySpeed(String path, int speed,Context context) {
        String dst = path.replace(".mp4", "_" + ListUtils.generateId() + ".mp4");
        float factor = speedToFactor(speed);
        if (factor != 1) {
            if (!MediaProcessor.changeSpeed(path, dst, factor,context)) {
                dst = path;
            }
        } else {
            dst = path;
        }
        return dst;
    }

    /**
     * Speed 1 gives 0.25, 2 gives 0.5, 4 gives 2 and 5 gives 4. Speed 3 and any other value fall
     * through to 1, meaning unchanged.
     */
    public static float speedToFactor(int speed) {
        float factor = 1;
        switch (speed) {
            case 1: factor=0.25f;break;
            case 2: factor=0.5f;break;
            case 4: factor=2;break;
            case 5: factor=4;break;
        }
        return factor;
    }


}
