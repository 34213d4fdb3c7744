/*
 * Publishes a recorded video through a chunked upload, then reports what was used to make it.
 * After the login check, startPublish rejects a second publish and a missing file, builds the
 * status text from topics and message, and initUpload asks the server for a file token and block
 * size. splitAndUpload reads the whole file into in-memory chunks and sends each one as a section.
 * The section response that carries an object ID marks completion, which triggers
 * reportPublishInfo and a success event. State is shared through the singleton's fields and the
 * static PublishState flags, and every outcome is announced by posting an UploadEvent.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import android.location.Location;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LocationTracker;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiConfig;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.CityLookup;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoPublisher {

    private static final String LOG_TAG = "WbVideoPublisher";

    /**
     * Created eagerly, so every caller shares this one instance and its in-flight upload state.
     */
    private static VideoPublisher instance = new VideoPublisher();

    /**
     * Event of the current upload, read again by the callbacks when posting the final event and
     * when reporting publish info.
     */
    private PublishEvent publishEvent;
    /**
     * Every block of the file being uploaded, held in memory from reading until success or failure
     * clears it.
     */
    private ArrayList<byte[]> chunks = new ArrayList<>();

    private String path;
    /**
     * Generation counter bumped at each start and on the first section failure; section callbacks
     * compare their captured value against it so each upload reports at most one section error.
     */
    private int uploadId;

    private VideoPublisher() {
    }

    public static VideoPublisher getInstance() {
        return instance;
    }

    /**
     * Clears any queued tasks, then runs startPublish once LoginRequiredAction is done, so the
     * upload always starts after the login check.
     */
    public void publish(String path, PublishEvent event, BaseActivity activity) {
        TaskScheduler.getInstance().reset()
                .enqueue(new LoginRequiredAction(activity))
                .setCallback(() -> startPublish(path, event))
                .dispatch();
    }

    private void startPublish(String path, PublishEvent event) {
        // Another upload is still running, so listeners are told and its state is left untouched.
        if (PublishState.publishing) {
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_HAD_PUBLISHING, path, event, false));
        } else if (!FileUtils.exists(path)) {
            // Nothing to upload, so the draft is dropped and the shared state reset before
            // reporting failure.
            PublishDraftManager.getInstance().setDraft(null);
            PublishState.publishing = false;
            PublishState.progress = 0;
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, path, event, false));
        } else {
            publishEvent = event;
            PublishState.publishing = true;
            uploadId++;
            PublishState.progress = 0;
            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_START, path, event, false));

            this.path = path;
            File file = new File(this.path);
            // The MD5 of the whole file is sent as the check value when the upload is initialised.
            String md5file = Md5Util.md5File(file);
            String tips = "";
            // Topics are gathered only for share type 0; for other types the text is just the
            // message. Example: default topic "A", draft topics ["B","A",""] and topic "C" give
            // "A,B," then "A,B" after the trailing comma is dropped, then "A,B,C".
            if (event.videoDraft.shareType == 0) {
                StringBuilder topic = new StringBuilder();
                String defaultTopic = BaseApplication.instance.getString(R.string.upload_weibo_topic);
                topic.append(defaultTopic);
                topic.append(",");
                List<String> tuTopics = event.videoDraft.topics;
                if (tuTopics != null && tuTopics.size() > 0) {
                    for (int i = 0; i < tuTopics.size(); i++) {
                        String tagTopic = tuTopics.get(i);
                        if (!TextUtils.isEmpty(tagTopic) && !defaultTopic.equals(tagTopic)) {
                            topic.append(tagTopic);
                            topic.append(",");
                        }
                    }
                    if (topic.toString().length() > 0) {
                        topic.deleteCharAt(topic.toString().length() - 1);
                    }
                    // Inside this branch the trailing comma was just removed, so it is restored
                    // only when the single topic follows; without a topic list the comma after the
                    // default topic is still in place.
                    if (!TextUtils.isEmpty(event.videoDraft.topic)) {
                        topic.append(",");
                    }
                }
                if (!TextUtils.isEmpty(event.videoDraft.topic)) {
                    topic.append(event.videoDraft.topic);
                }
                tips = topic.toString();
            }
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(tips)) {
                // The split and the contains check drop empty pieces and duplicates, so each topic
                // is wrapped once as "#topic# " in first-seen order; "A,B,A" gives "#A# #B# ".
                String[] strs = tips.split(",");
                if (strs.length > 0) {
                    List<String> topics = new ArrayList<>();
                    for (String s : strs) {
                        if (!TextUtils.isEmpty(s) && !topics.contains(s)) {
                            topics.add(s);
                            text.append("#").append(s).append("# ");
                        }
                    }
                }
            }
            text.append(event.videoDraft.message);
            // The text is empty only when there are no topics and the message is empty; in that
            // case a fixed default text is used.
            initUpload(file, md5file, TextUtils.isEmpty(text.toString()) ? "分享视频" : text.toString());
        }
    }

    private void initUpload(File file, String fileCheck, String text) {
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("name", file.getName());
        param.put("length", file.length());
        param.put("check", fileCheck);
        param.put("client", "android");
        param.put("callback", ApiConfig.getVideoUploadUrl());
        param.put("status_text", text);
        param.put("status_visible", 0);
        param.put("access_token", UserSession.getAccessToken());

        // The response's fileLength is multiplied by 1024 and used as the block size in bytes. A
        // missing token, a non-positive length or a request error ends the upload as failed.
        MusicApi.getUploadService().initVideoUpload(param).compose(SchedulerTransformers.ioToMain()).subscribe(result -> {
            if (!TextUtils.isEmpty(result.fileToken) && result.fileLength > 0) {
                splitAndUpload(file, result.fileToken, result.fileLength * 1024);
            } else {
                onUploadError();
            }
        }, error -> {
            onUploadError();
        });
    }

    private void splitAndUpload(File file, String fileToken, int blockSize) {
        // Progress steps are 10 here and 15 once the file is read. Each block then adds 85/(3n)
        // when sent and 170/(3n) when it succeeds; for n = 3 that is about 9.44 and 18.89 each,
        // totalling 110, which addProgress caps at 100.
        addProgress(10);
        long fileSize = file.length();
        // Example: 2,500,000 bytes with a 1,048,576-byte block gives ceil(2.38) = 3 blocks of
        // 1,048,576, 1,048,576 and 402,848 bytes.
        int blockCount = (int) Math.ceil(fileSize * 1d / blockSize);
        chunks.clear();
        boolean success = true;
        try (InputStream is = new FileInputStream(file)) {
            for (int i = 0; i < blockCount; i++) {
                long length = fileSize - i * blockSize;
                if (length < 0) {
                    length = 0 - length;
                }
                // Only the last block can be shorter than blockSize.
                length = length < blockSize ? length : blockSize;
                byte[] buf = new byte[(int) length];
                is.read(buf);
                chunks.add(buf);
            }
        } catch (FileNotFoundException e) {
            LogUtil2.logException(LOG_TAG, e);
            success = false;
        } catch (IOException e) {
            LogUtil2.logException(LOG_TAG, e);
            success = false;
        }

        // Each section request is started in this loop without waiting for earlier results. Its
        // start offset is the block index times blockSize, for example 0, 1048576 and 2097152.
        if (success) {
            addProgress(15);
            for (int i = 0; i < blockCount; i++) {
                uploadSection(chunks.get(i), i * blockSize, fileToken, blockCount);
            }
        } else {
            onUploadError();
        }
    }

    private void uploadSection(byte[] bytes, long startLoc, String fileToken, long blockCount) {
        addProgress(85f / (3 * blockCount));
        // Captures the generation so that a late result from an abandoned upload cannot trigger
        // another error.
        final int id = uploadId;
        String check = Md5Util.md5(bytes);
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("filetoken", fileToken);
        param.put("sectioncheck", check);
        param.put("startloc", startLoc);
        param.put("client", "android");
        param.put("access_token", UserSession.getAccessToken());
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bytes);

        MusicApi.getUploadService().uploadVideoSection(param, requestBody)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(result -> {
                    // A section counts as failed only when it reports no success and also carries
                    // no object ID.
                    if (!result.success && TextUtils.isEmpty(result.objectId)) {
                        // Only the first failure of this upload bumps the counter and reports;
                        // later failures see a changed uploadId and are ignored.
                        if (id == uploadId) {
                            uploadId++;
                            onUploadError();
                        }
                    } else {
                        addProgress(170f / (3 * blockCount));
                        if (!TextUtils.isEmpty(result.objectId)) { //最后一块返回文件ID
                            // On completion the state is reset and progress forced to 100 before
                            // the report request and the success event.
                            PublishState.publishing = false;
                            chunks.clear();
                            addProgress(100);
                            reportPublishInfo(result.mid, result.objectId);
                            EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_SUCCESS, path, publishEvent, false));
                        }
                    }
                }, error -> {
                    if (id == uploadId) {
                        uploadId++;
                        onUploadError();
                    }
                });
    }

    /**
     * Synchronized so that concurrent increments are not lost; the result never exceeds 100.
     */
    private synchronized void addProgress(float value) {
        PublishState.progress += value;
        PublishState.progress = (PublishState.progress > 100 ? 100 : PublishState.progress);
    }

    /**
     * Sends the post ID and object ID together with the effects, beauty settings, music and
     * location used; the response is ignored.
     */
    private void reportPublishInfo(String mid, String id) {
        HttpParam params = new HttpParam();
        params.put("mid", mid);
        params.put("object_id", id);
        if (publishEvent != null) {
            params.put("type", 1);
            StringBuilder effects = new StringBuilder();
            boolean hasLightedEdge = false;
            boolean hasSobelEdge = false;
            boolean hasGrid = false;
            boolean hasShake = false;
            boolean hasSoul = false;
            boolean hasMirror = false;

            // Each render type adds its fixed code once, tracked by its flag, however many
            // segments or filters use it; codes appear in order of first use.
            for (FilterTimeline.Segment segment : publishEvent.sequences) {
                for (Filter filter : segment.filters) {
                    BasicRender render = filter.getAdjuster().getRender();
                    if (render instanceof LightedEdgeRender) {
                        if (!hasLightedEdge) {
                            hasLightedEdge = true;
                            effects.append("5");
                            effects.append(",");
                        }
                    } else if (render instanceof SobelEdgeDetectionRender) {
                        if (!hasSobelEdge) {
                            hasSobelEdge = true;
                            effects.append("3");
                            effects.append(",");
                        }
                    } else if (render instanceof GridRender) {
                        if (!hasGrid) {
                            hasGrid = true;
                            effects.append("2");
                            effects.append(",");
                        }
                    } else if (render instanceof ShakeRender) {
                        if (!hasShake) {
                            hasShake = true;
                            effects.append("4");
                            effects.append(",");
                        }
                    } else if (render instanceof SoulRender) {
                        if (!hasSoul) {
                            hasSoul = true;
                            effects.append("1");
                            effects.append(",");
                        }
                    } else if (render instanceof MirrorRender) {
                        if (!hasMirror) {
                            hasMirror = true;
                            effects.append("6");
                            effects.append(",");
                        }
                    }
                }
            }
            // Reverse playback adds its own code after the render codes.
            if (publishEvent.videoDraft.isReverse) {
                effects.append("7");
                effects.append(",");
            }
            // Drops the trailing comma; an empty string is sent when no effect applies.
            if (effects.toString().length() > 0) {
                effects.deleteCharAt(effects.toString().length() - 1);
            }
            params.put("effects", effects.toString());

            StringBuilder beauties = new StringBuilder();
            // Each non-zero setting adds its code in the fixed order 1 to 5; a filter ID plus a
            // whitening level gives "1,2".
            if (publishEvent.filterId != 0) {
                beauties.append("1");
                beauties.append(",");
            }
            if (publishEvent.whiteLevel != 0) {
                beauties.append("2");
                beauties.append(",");
            }
            if (publishEvent.skinLevel != 0) {
                beauties.append("3");
                beauties.append(",");
            }
            if (publishEvent.eyesLevel != 0) {
                beauties.append("4");
                beauties.append(",");
            }
            if (publishEvent.faceLevel != 0) {
                beauties.append("5");
                beauties.append(",");
            }
            if (beauties.toString().length() > 0) {
                beauties.deleteCharAt(beauties.toString().length() - 1);
            }
            params.put("beauties", beauties.toString());

            if (publishEvent.videoDraft.music != null) {
                params.put("musics", publishEvent.videoDraft.music.id);
            }

        }
        // Location is sent only when a last fix exists; the city is looked up from the nearest
        // city name, which is also passed as the fallback.
        Location location = LocationTracker.getInstance().getLastLocation();
        if (location != null) {
            params.put("lon", location.getLongitude());
            params.put("lat", location.getLatitude());
            String cityName = CityLookup.findNearestCity(location.getLatitude(), location.getLongitude());
            params.put("city", CityLookup.findCityByName(BaseApplication.instance.getResources(), cityName, cityName));
        }
        MusicApi.getPublishService().reportPublish(params).compose(SchedulerTransformers.ioToMain()).subscribe(ResultSubscriber.emptySubscriber());
    }

    /**
     * Shared failure path: posts the failed event with the current path and event, frees the
     * chunks and allows a new publish.
     */
    private void onUploadError() {
        EventBusUtils.postEvent(new UploadEvent(UploadEvent.STATE_FAILED, path, publishEvent, false));
        chunks.clear();
        PublishState.publishing = false;
    }

}
