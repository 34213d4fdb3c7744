/*
 * Publishes a local story file for a signed-in user through a chunked upload, one publish at a
 * time, guarded by the shared PublishState.publishing flag and reported as UploadEvent posts on
 * the event bus. An image gets a file token from initUpload, sends all its chunks, and is
 * committed once a chunk response carries a fileId. A video first sends an extracted cover frame
 * through that image path, or the video file itself when no cover exists; the returned fileId then
 * becomes the cover reference for the video's own init, chunk and commit steps. A successful video
 * publish is then reported with its effects, beauty settings, music and location. The singleton
 * keeps the path, media type, event and active upload token in fields that the asynchronous
 * callbacks read, and PublishState.progress grows through addProgress along the way.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LocationTracker;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.CityLookup;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.Md5Util;
import com.weibo.image.core.extra.render.GridRender;
import com.weibo.image.core.extra.render.LightedEdgeRender;
import com.weibo.image.core.extra.render.MirrorRender;
import com.weibo.image.core.extra.render.ShakeRender;
import com.weibo.image.core.extra.render.SoulRender;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.SobelEdgeDetectionRender;
import com.weibo.image.video.render.FilterTimeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance, created eagerly; every publish goes through it, so its fields always
 * describe the current upload.
 */
public class StoryPublisher {
    private static StoryPublisher instance = new StoryPublisher();

    private StoryPublisher() {
    }

    public static StoryPublisher getInstance() {
        return instance;
    }

    /**
     * Chunk arrays are read fully into memory before any chunk request is sent, and stay held
     * until clearChunks empties the lists.
     */
    private ArrayList<byte[]> imageChunks = new ArrayList<>();
    private ArrayList<byte[]> videoChunks = new ArrayList<>();
    /**
     * These three fields are set by startPublish and read later by the asynchronous callbacks; a
     * refused busy publish leaves them untouched.
     */
    private PublishEvent publishEvent;
    private String filePath;
    private String mediaType;
    // fileToken of the upload whose chunk responses are still accepted; cleared when it ends.
    private String uploadToken;

    /**
     * startPublish runs once the enqueued LoginRequiredAction, built from the activity, has
     * finished, i.e. with a signed-in user.
     */
    public void publish(String filePath, PublishEvent event, BaseActivity callback) {
        TaskScheduler.getInstance().reset().enqueue(
                new LoginRequiredAction(callback)).setCallback(
                () -> startPublish(filePath, event)
        ).dispatch();
    }

    private void startPublish(String filePath, PublishEvent event) {
        // A second publish while one runs is refused with STATE_HAD_PUBLISHING and changes no
        // fields or progress.
        if (PublishState.publishing) {
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_HAD_PUBLISHING, filePath, event, true));
            return;
        }
        publishEvent = event;
        // The existence check runs after the busy check, so a missing file only resets publishing
        // and progress when no other publish is running.
        if (!FileUtils.isFileExists(filePath)) {
            PublishDraftManager.getInstance().setDraft(null);
            PublishState.publishing = false;
            PublishState.progress = 0.0f;
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, event, true));
            return;
        }
        PublishState.publishing = true;
        PublishState.progress = 0.0f;
        EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_START, filePath, event, true));
        this.filePath = filePath;
        // The suffix match is case-sensitive, so a path ending in .MP4 is uploaded as an image.
        this.mediaType = this.filePath.endsWith(".mp4") ? "video" : "image";

        File file = new File(this.filePath);
        // MD5 of the whole file, sent as check at init and as filecheck with every chunk.
        String check = Md5Util.md5File(file);

        if (mediaType.equals("image")) {
            uploadImage(file, check, false);
        } else {
            // Without a cover file, the video itself goes through the image upload as a non-cover,
            // and its returned fileId still becomes the cover reference in uploadVideo.
            String coverPath = extractVideoCover();
            if (FileUtils.isFileExists(coverPath)) {
                File coverFile = new File(coverPath);
                String coverCheck = Md5Util.md5File(coverFile);
                uploadImage(coverFile, coverCheck, true);
            } else {
                uploadImage(file, check, false);
            }
        }
    }

    /**
     * Asks the publish service for a file token and chunk size, then hands off to
     * uploadImageChunks; a cover adds 2 to progress, a primary file adds 5.
     */
    private void uploadImage(File file, String check, boolean isCover) {
        if (isCover) {
            addProgress(2);
        } else {
            addProgress(5);
        }
        HttpParam param = new HttpParam();
        param.put("type", "image");
        param.put("name", file.getName());
        param.put("check", check);
        param.put("length", file.length());

        MusicApi.getPublishService().initUpload(param).compose(SchedulerTransformers.ioToMain()).subscribe(new HttpResultSubscriber<UploadTokenResponse>(null) {
            @Override
            protected void onSuccess(UploadTokenResponse data) {
                // A missing token or a non-positive length ends the publish as failed. Otherwise
                // the service's fileLength times 1024 is the chunk size in bytes, e.g. 512 gives
                // 524288.
                if (TextUtils.isEmpty(data.fileToken) || data.fileLength <= 0) {
                    PublishState.publishing = false;
                    EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, publishEvent, true));
                    clearChunks();
                    return;
                }
                uploadImageChunks(file, check, isCover, data.fileToken, data.fileLength * 1024);
            }

            @Override
            protected boolean showError(ApiException e) {
                // The failure is recorded before the base class handles the error.
                onPublishFailed();
                return super.showError(e);
            }
        });
    }

    /**
     * Splits the file into chunks, then sends them all under one token; a cover adds 3 to progress
     * after reading, a primary file 15.
     */
    private void uploadImageChunks(File file, String check, boolean isCover, String fileToken, int fileChunkSize) {
        addProgress(10);
        long fileLength = file.length();
        // E.g. a 2500-byte file with 1024-byte chunks gives ceil(2.44) = 3 chunks of 1024, 1024
        // and 452 bytes.
        int chunkCount = (int) Math.ceil(fileLength * 1.0 / fileChunkSize);
        imageChunks.clear();
        boolean success = true;
        try (InputStream is = new FileInputStream(file)) {
            for (int i = 0; i < chunkCount; i++) {
                // Bytes left from this chunk's offset, capped at one chunk size, so only the last
                // chunk can be shorter.
                long chunkSize = fileLength - i * fileChunkSize;
                if (chunkSize < 0) {
                    chunkSize = 0 - chunkSize;
                }
                if (chunkSize >= fileChunkSize) {
                    chunkSize = fileChunkSize;
                }
                byte[] chunkContent = new byte[(int) chunkSize];
                // Chunks are read in order from one stream, so each array continues where the
                // previous one ended.
                is.read(chunkContent);
                imageChunks.add(chunkContent);
            }
        } catch (Exception e) {
            // Any read error fails the whole upload before any chunk is sent.
            LogUtil2.logException("WbStoryPublisher", e);
            success = false;
        }
        if (success) {
            if (isCover) {
                addProgress(3);
            } else {
                addProgress(15);
            }
            // Recording the token before sending makes this upload's responses count; late
            // responses carrying an earlier token are ignored from now on.
            uploadToken = fileToken;
            for (int i = 0; i < chunkCount; i++) {
                // Every chunk request is started here without waiting for the others, so responses
                // may arrive in any order.
                uploadImageChunk(imageChunks.get(i), chunkCount, i, fileToken, i * fileChunkSize, fileLength, check, isCover);
            }
        } else {
            PublishState.publishing = false;
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, publishEvent, true));
            clearChunks();
        }
    }

    private void uploadImageChunk(byte[] chunkContent, long chunkCount, long chunkIndex,
                                  String token, long startLoc, long fileLength,
                                  String check, boolean isCover) {
        // Each sent chunk adds 10/(3n) for a cover or 70/(3n) for a primary image, where n is the
        // chunk count; for a two-chunk image that is 11.67 each.
        if (isCover) {
            addProgress(10 / (float)(3 * chunkCount));
        } else {
            addProgress(70 / (float)(3 * chunkCount));
        }
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("filetoken", token);
        // sectioncheck is this chunk's MD5, while filecheck is the whole file's.
        param.put("sectioncheck", Md5Util.md5(chunkContent));
        param.put("startloc", startLoc);
        param.put("client", "android");
        param.put("chunkcount", chunkCount);
        param.put("chunkindex", chunkIndex);
        param.put("chunksize", chunkContent.length);
        param.put("filelength", fileLength);
        param.put("filecheck", check);
        param.put("ua", ListUtils.getUserAgent());
        param.put("access_token", UserSession.getAccessToken());
        RequestBody requestBody;
        requestBody = RequestBody.create(MediaType.parse("image/"), chunkContent);
        MusicApi.getUploadService().uploadChunk(param, requestBody).compose(SchedulerTransformers.ioToMain()).subscribe(fileUploadResult -> {
            // A response whose token no longer matches belongs to a finished or replaced upload
            // and is dropped, in both the success and the error handler.
            if (token.equals(uploadToken)) {
                onImageChunkUploaded(chunkCount, fileUploadResult);
            }
        }, throwable -> {
            if (!token.equals(uploadToken)) {
                return;
            }
            PublishState.publishing = false;
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, publishEvent, true));
            clearChunks();
        });
    }

    /**
     * A non-empty fileId marks the image upload as finished. A plain successful response adds
     * 20/(3n) while a video's cover is sent, or 140/(3n) for an image; an unsuccessful one fails
     * the publish.
     */
    private void onImageChunkUploaded(long chunkCount, FileUploadResult fileUploadResult) {
        if (!TextUtils.isEmpty(fileUploadResult.fileId)) {
            if ("video".equals(mediaType)) {
                String filePath = this.filePath;
                // The image fileId is passed on as coverUrl and ends up in the video's commit as
                // its cover reference.
                uploadVideo(filePath, fileUploadResult.fileId);
            } else {
                commitUpload(fileUploadResult.fileMediaId, fileUploadResult.fileId, null, this.mediaType);
            }
        } else {
            if (fileUploadResult.success) {
                if ("video".equals(mediaType)) {
                    addProgress(20 / (float)(3 * chunkCount));
                } else {
                    addProgress(140 / (float)(3 * chunkCount));
                }
            } else {
                PublishState.publishing = false;
                EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, publishEvent, true));
                clearChunks();
            }
        }
    }

    /**
     * Starts the video-type upload with its own token; the cover fileId is carried through to the
     * commit.
     */
    private void uploadVideo(String filePath, String coverUrl) {
        File file = new File(filePath);
        String check = Md5Util.md5File(file);
        // The name is the part after the last slash, e.g. /sdcard/a/b.mp4 gives b.mp4.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        HttpParam param = new HttpParam();
        param.put("type", "video");
        param.put("name", fileName);
        param.put("check", check);
        param.put("length", file.length());
        addProgress(3.3333333f);
        MusicApi.getPublishService().initUpload(param).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<UploadTokenResponse>(null) {
            @Override
            protected void onSuccess(UploadTokenResponse data) {
                if (TextUtils.isEmpty(data.fileToken) || data.fileLength <= 0) {
                    onPublishFailed();
                    return;
                }
                // As for images, the chunk size is the service's fileLength times 1024 bytes.
                uploadVideoChunks(coverUrl, file, check, data.fileToken, data.fileLength * 1024);
            }

            @Override
            protected boolean showError(ApiException e) {
                onPublishFailed();
                return super.showError(e);
            }
        });
    }

    /**
     * Same chunking as uploadImageChunks, with the file length read again for each chunk's size.
     */
    private void uploadVideoChunks(String coverUrl, File file, String check, String token,
                                   int fileChunkSize) {
        long fileLength = file.length();
        int chunkCount = (int) Math.ceil(fileLength * 1.0 / fileChunkSize);
        videoChunks.clear();
        boolean success = true;
        try (InputStream is = new FileInputStream(file)) {
            for (int i = 0; i < chunkCount; i++) {
                long chunkSize = file.length() - i * fileChunkSize;
                if (chunkSize < 0) {
                    chunkSize = 0 - chunkSize;
                }
                if (chunkSize >= fileChunkSize) {
                    chunkSize = fileChunkSize;
                }
                byte[] chunkContent = new byte[(int) chunkSize];
                is.read(chunkContent);
                videoChunks.add(chunkContent);
            }
        } catch (Exception e) {
            LogUtil2.logException("WbStoryPublisher", e);
            success = false;
        }
        if (success) {
            addProgress(6.6666665f);
            // Replaces the cover upload's token, so any cover chunk response still in flight is
            // ignored.
            uploadToken = token;
            for (int i = 0; i < chunkCount; i++) {
                uploadVideoChunk(videoChunks.get(i), chunkCount, i, token, i * fileChunkSize, fileLength, check, coverUrl);
            }
        } else {
            onPublishFailed();
        }
    }

    private void uploadVideoChunk(byte[] chunkContent, long chunkCount, long chunkIndex,
                                  String fileToken, long startLoc, long fileLength,
                                  String check, String coverUrl) {
        // This and the 43.33 added per response are split evenly across the chunks.
        addProgress(21.666666f / chunkCount);
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("filetoken", fileToken);
        param.put("sectioncheck", Md5Util.md5(chunkContent));
        param.put("startloc", startLoc);
        param.put("client", "android");
        param.put("chunkcount", chunkCount);
        param.put("chunkindex", chunkIndex);
        param.put("chunksize", chunkContent.length);
        param.put("filelength", fileLength);
        param.put("filecheck", check);
        param.put("ua", ListUtils.getUserAgent());
        param.put("access_token", UserSession.getAccessToken());
        RequestBody requestBody;
        requestBody = RequestBody.create(MediaType.parse("video/"), chunkContent);
        MusicApi.getUploadService().uploadChunk(param, requestBody).compose(SchedulerTransformers.ioToMain()).subscribe(fileUploadResult -> {
            if (!fileToken.equals(uploadToken)) {
                return;
            }
            // The response carrying a fileId adds its share and commits the video with the cover
            // reference; other successful responses only add progress.
            if (!TextUtils.isEmpty(fileUploadResult.fileId)) {
                addProgress(43.333332f / chunkCount);
                commitUpload(fileUploadResult.fileMediaId, fileUploadResult.fileId, coverUrl, "video");
            } else {
                if (fileUploadResult.success) {
                    addProgress(43.333332f / chunkCount);
                } else {
                    onPublishFailed();
                }
            }
        }, throwable -> {
            if (fileToken.equals(uploadToken)) {
                onPublishFailed();
            }
        });
    }

    /**
     * Commits an uploaded file by its fid; success posts STATE_SUCCESS, and a committed video is
     * also reported.
     */
    private void commitUpload(String filemid, String fileId, String coverUrl, String type) {
        HttpParam param = new HttpParam();
        param.put("type", type);
        param.put("fid", fileId);
        if (!TextUtils.isEmpty(coverUrl) && type.equals("video")) {
            // coverUrl is inserted without quotes, e.g. 123 gives {"video_cover":123}.
            param.put("extprops", "{\"video_cover\":" + coverUrl + "}");
        }
        // Adds 3.33 before the request and 3.33 more on either outcome, 6.67 in all.
        addProgress(3.3333333f);
        MusicApi.getPublishService().commitFile(param).compose(SchedulerTransformers.ioToMain())
                .subscribe(new ResultSubscriber(null) {
            @Override
            protected void onSuccess(BaseResult result) {
                addProgress(3.3333333f);
                if ("video".equals(type)) {
                    // Only videos are reported; images go straight to the success event.
                    reportPublish(filemid, fileId);
                }
                // clearChunks nulls the token, so chunk responses arriving after success are
                // ignored.
                PublishState.publishing = false;
                EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_SUCCESS, filePath, publishEvent, true));
                clearChunks();
            }

            @Override
            protected boolean showError(ApiException e) {
                addProgress(3.3333333f);
                onPublishFailed();
                return super.showError(e);
            }
        });
    }

    /**
     * Ends the current upload: dropping the token makes later chunk callbacks no-ops, and the
     * chunk buffers are released.
     */
    private void clearChunks() {
        uploadToken = null;
        imageChunks.clear();
        videoChunks.clear();
    }

    /**
     * Progress is capped at 100. The video chunk steps (21.67 and 43.33) are divided by the
     * chunk count. A one-chunk image adds 5 + 10 + 15 + 23.33 + 3.33 + 3.33 = 60 on success.
     */
    private synchronized void addProgress(float addOn) {
        // A one-chunk cover and a one-chunk video add 2 + 10 + 3 + 3.33 + 3.33 + 6.67 + 21.67 +
        // 43.33 + 3.33 + 3.33 = 100.
        PublishState.progress += addOn;
        PublishState.progress = PublishState.progress > 100.0f ? 100.0f : PublishState.progress;
    }

    /**
     * Sends a video publish report with its media id and object id, plus effect, beauty and music
     * codes and the location when known.
     */
    private void reportPublish(String filemid, String fileId) {
        HttpParam param = new HttpParam();
        param.put("mid", filemid);
        param.put("object_id", fileId);
        if (publishEvent != null) {
            param.put("type", 2);
            // Each flag lets its render's code appear once, in order of first occurrence across
            // all segments; e.g. Soul, Grid, Soul gives 1,2.
            boolean hasAdd = false, hasSobel = false, hasMosaic = false, hasCarton = false, hasDizzy = false, hasMirror = false;
            StringBuilder builder = new StringBuilder();
            for (FilterTimeline.Segment segment : publishEvent.sequences) {
                List<Filter> filters = segment.filters;
                for (Filter filter : filters) {
                    BasicRender currentRender = filter.getAdjuster().getRender();
                    if (currentRender instanceof LightedEdgeRender) {
                        if (!hasAdd) {
                            hasAdd = true;
                            builder.append("5");
                            builder.append(",");
                        }
                    } else if (currentRender instanceof SobelEdgeDetectionRender) {
                        if (!hasSobel) {
                            hasSobel = true;
                            builder.append("3");
                            builder.append(",");
                        }
                    } else if (currentRender instanceof GridRender) {
                        if (!hasMosaic) {
                            hasMosaic = true;
                            builder.append("2");
                            builder.append(",");
                        }
                    } else if (currentRender instanceof ShakeRender) {
                        if (!hasCarton) {
                            hasCarton = true;
                            builder.append("4");
                            builder.append(",");
                        }
                    } else if (currentRender instanceof SoulRender) {
                        if (!hasDizzy) {
                            hasDizzy = true;
                            builder.append("1");
                            builder.append(",");
                        }
                    } else if (currentRender instanceof MirrorRender) {
                        if (!hasMirror) {
                            hasMirror = true;
                            builder.append("6");
                            builder.append(",");
                        }
                    }
                }
            }
            // Reverse playback appends 7 after all render codes, e.g. 1,2,7.
            if (publishEvent.videoDraft.isReverse) {
                builder.append("7");
                builder.append(",");
            }
            // The trailing comma is trimmed; with no effects the value stays empty.
            if (builder.toString().length() > 0) {
                builder.deleteCharAt(builder.toString().length() - 1);
            }
            param.put("effects", builder.toString());
            StringBuilder beautyBuilder = new StringBuilder();
            // Each non-zero setting adds its code from 1 to 5 in fixed order; e.g. only filterId
            // and skinLevel set gives 1,3.
            if (publishEvent.filterId != 0) {
                beautyBuilder.append("1");
                beautyBuilder.append(",");
            }
            if (publishEvent.whiteLevel != 0) {
                beautyBuilder.append("2");
                beautyBuilder.append(",");
            }
            if (publishEvent.skinLevel != 0) {
                beautyBuilder.append("3");
                beautyBuilder.append(",");
            }
            if (publishEvent.eyesLevel != 0) {
                beautyBuilder.append("4");
                beautyBuilder.append(",");
            }
            if (publishEvent.faceLevel != 0) {
                beautyBuilder.append("5");
                beautyBuilder.append(",");
            }
            if (beautyBuilder.toString().length() > 0) {
                beautyBuilder.deleteCharAt(beautyBuilder.toString().length() - 1);
            }
            param.put("beauties", beautyBuilder.toString());
            if (publishEvent.videoDraft.music != null) {
                param.put("musics", publishEvent.videoDraft.music.id);
            }
        }
        // Longitude, latitude and the nearest city are added only when a last location exists.
        Location location = LocationTracker.getInstance().getLastLocation();
        if (location != null) {
            param.put("lon", location.getLongitude());
            param.put("lat", location.getLatitude());

            String placeHolderName = CityLookup.findNearestCity(location.getLatitude(), location.getLongitude());
            param.put("city", CityLookup.findCityByName(BaseApplication.instance.getResources(), placeHolderName, placeHolderName));
        }
        // Its result is discarded, and the success event is posted without waiting for it.
        MusicApi.getPublishService().reportPublish(param).compose(SchedulerTransformers.ioToMain()).subscribe(ResultSubscriber.emptySubscriber());
    }

    /**
     * Grabs a frame from the video at the filePath field, so startPublish must set that field
     * first, and saves it rotated by the rotation metadata; the saved path is returned.
     */
    private String extractVideoCover() {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            Bitmap bitmap = retriever.getFrameAtTime();
            String degreeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int degree = 0;
            try {
                degree = Integer.valueOf(degreeStr);
            } catch (Exception e) {
                // missing or malformed rotation, keep 0
            }
            return BitmapUtils2.saveBitmap(bitmap, null, degree);
        } catch (Throwable e) {
            // no cover could be extracted, an empty path is returned
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // released either way
                }
            }
        }
        return "";
    }

    /**
     * Shared failure end; progress is left as it is and is reset by the next startPublish.
     */
    private void onPublishFailed() {
        PublishState.publishing = false;
        EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, filePath, publishEvent, true));
        clearChunks();
    }
}
