/*
 * Publishes a local video to Weibo. publish checks the busy flag, the file and login, then builds
 * the status text, and initUpload asks the server for a file token and a part size. onInit reads
 * the whole file into memory as parts, and upload sends every part, each adding to the shared
 * PublishState progress. A response carrying a fid ends the publish, reports it and posts a code 2
 * UploadEvent; failures go through sendUploadFailed. The single instance's fields carry the
 * current path, topic and message into these async callbacks.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.network.request.ApiHelper;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.FileUtil;
import com.sina.weibocamera.common.utils.Logger;
import com.sina.weibocamera.common.utils.MD5Util;
import com.sina.weibocamera.common.view.dialog.LoginDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WbVideoPublisher {

    private static final String TAG = "WbVideoPublisher";

    /**
     * Holds every part of the file in memory from onInit until success or failure clears it.
     */
    private ArrayList<byte[]> mVideoBytes = new ArrayList<>();
    private String mVideoMessage;
    private String mTopic;
    private String mFilePath;

    /**
     * Eagerly created single instance; with the private constructor, all publishes share these
     * fields.
     */
    private static WbVideoPublisher mInstance = new WbVideoPublisher();

    private WbVideoPublisher() {

    }

    public static WbVideoPublisher getInstance() {
        return mInstance;
    }

    public void publish(String filePath, String topic, String message, Activity activity) {
        // Only one publish runs at a time: a request during one is turned away before any other
        // check, so it leaves the running publish's state alone.
        if (PublishState.isPublishing) {
            EventBusHelper.post(new UploadEvent(4, filePath, topic, message));
            return;
        }
        // A missing file is posted with code 3, the same code sendUploadFailed uses.
        if (!FileUtil.exist(filePath)) {
            PublishState.isPublishing = false;
            PublishState.progress = 0.0F;
            EventBusHelper.post(new UploadEvent(3, filePath, topic, message));
            return;
        }
        // On login success the retry is deferred to the dismiss listener, so publish runs again
        // only after the dialog closes; fail and cancel just close it and post no event.
        if (!LoginManager.hasLogin()) {
            LoginDialog dialog = new LoginDialog(activity);
            dialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void success() {
                    dialog.setOnDismissListener(dialog1 -> publish(filePath, topic, message, activity));
                    dialog.dismiss();
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // The busy flag is set before the MD5 pass and network calls, so any publish from here
        // until completion or failure gets code 4.
        PublishState.isPublishing = true;
        PublishState.progress = 0.0F;
        EventBusHelper.post(new UploadEvent(1, filePath, topic, message));
        mFilePath = filePath;
        mVideoMessage = message;
        mTopic = topic;
        File file = new File(mFilePath);
        String check = MD5Util.getMD5(file);
        StringBuilder sb = new StringBuilder();
        // Topics are split on commas, with blanks and repeats dropped and each wrapped as "#t# ":
        // "a,,b,a" gives "#a# #b# " ahead of the message.
        if (!TextUtils.isEmpty(topic)) {
            String[] topics = topic.split(",");
            if (topics.length > 0) {
                List<String> topicList = new ArrayList<>();
                for (String t : topics) {
                    if (!TextUtils.isEmpty(t) && !topicList.contains(t)) {
                        topicList.add(t);
                        sb.append("#").append(t).append("# ");
                    }
                }
            }
        }
        sb.append(mVideoMessage);
        String text = sb.toString();
        if (TextUtils.isEmpty(text)) {
            text = "分享视频";
        }
        initUpload(file, check, text);
    }

    private void initUpload(File file, String check, String text) {
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_WEIBO_APP_KEY");
        param.put("name", file.getName());
        param.put("length", file.length());
        param.put("check", check);
        param.put("client", "android");
        param.put("callback", ApiHelper.URL_UPLOAD_CALLBACK);
        param.put("status_text", text);
        param.put("status_visible", 0);
        param.put("access_token", LoginManager.getWeiboToken());
        CameraApiManager.getWeiboService()
                .uploadInit(param)
                .compose(RxUtil.io_main())
                .subscribe((Consumer<UploadInitEntity>) entity -> {
                    // A missing token or a non-positive length counts as failure; otherwise length
                    // times 1024 becomes the part size in bytes, so 512 gives 524288-byte parts.
                    if (!TextUtils.isEmpty(entity.fileToken) && entity.length > 0) {
                        onInit(file, entity.fileToken, entity.length * 1024);
                    } else {
                        sendUploadFailed();
                    }
                }, throwable -> sendUploadFailed());
    }

    // Splits the file into parts of filePartSize bytes and uploads each part.
    private void onInit(File file, String fileToken, int filePartSize) {
        updateProgress(10);

        boolean inited = true;
        long size = file.length();
        // Rounds up: a 2500-byte file with 1024-byte parts gives 3 parts.
        int filePartCount = (int) Math.ceil(size * 1.0d / filePartSize);
        mVideoBytes.clear();
        // Reading parts in order from one stream puts part i at byte offset i*filePartSize, the
        // startloc that upload sends.
        try (InputStream inputStream = new FileInputStream(file)) {
            for (int i = 0; i < filePartCount; i++) {
                // For each i below the count the remainder is positive, so each part is the
                // remainder capped at filePartSize: 1024, 1024 and 452 for that file.
                long eachSize = size - i * filePartSize < 0
                        ? 0 - (size - i * filePartSize) : size - i * filePartSize;
                eachSize = eachSize < filePartSize ? eachSize : filePartSize;
                byte[] bytes = new byte[(int) eachSize];
                inputStream.read(bytes);
                mVideoBytes.add(bytes);
            }
        } catch (FileNotFoundException e) {
            inited = false;
            Logger.w(TAG, e);
        } catch (IOException e) {
            inited = false;
            Logger.w(TAG, e);
        }
        // Parts are sent in one loop without waiting for earlier responses, so their callbacks can
        // arrive in any order.
        if (inited) {
            updateProgress(15);
            for (int i = 0; i < filePartCount; i++) {
                upload(mVideoBytes.get(i), i * filePartSize, fileToken, filePartCount);
            }
        } else {
            sendUploadFailed();
        }
    }

    private void upload(byte[] bytes, long startLoc, String fileToken, long filePartCount) {
        // Each part adds 85/(3n) before sending and 170/(3n) on a good response, 85/n in all; with
        // the 10 and 15 from onInit the sum reaches 110, capped at 100. For n=2 that is about
        // 14.17 and 28.33 per part.
        updateProgress(85f / (filePartCount * 3));
        String sectionCheck = MD5Util.getMD5(bytes);
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_WEIBO_APP_KEY");
        param.put("filetoken", fileToken);
        param.put("sectioncheck", sectionCheck);
        param.put("startloc", startLoc);
        param.put("client", "android");
        param.put("access_token", LoginManager.getWeiboToken());
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), bytes);
        CameraApiManager.getWeiboService()
                .upload(param, body)
                .compose(RxUtil.io_main())
                .subscribe((Consumer<UploadFileEntity>) entity -> {
                    // A response fails only when succes is false and fid is empty; any response
                    // with a fid is taken as the finished upload.
                    if (!entity.succes && TextUtils.isEmpty(entity.fid)) {
                        sendUploadFailed();
                        return;
                    } else {
                        updateProgress(170f / (filePartCount * 3));
                    }
                    if (!TextUtils.isEmpty(entity.fid)) {
                        // Completion clears the busy flag, frees the parts, forces progress to 100
                        // and reports fmid and fid.
                        PublishState.isPublishing = false;
                        mVideoBytes.clear();
                        updateProgress(100);
                        reportPublish(entity.fmid, entity.fid);
                        EventBusHelper.post(new UploadEvent(2, mFilePath, mTopic, mVideoMessage));
                    }
                }, throwable -> sendUploadFailed());
    }

    private void reportPublish(String mid, String fid) {
        HttpParam param = new HttpParam();
        param.put("mid", mid);
        param.put("object_id", fid);
        CameraApiManager.getService().reportPublish(param)
                .compose(RxUtil.io_main())
                .subscribe(ResultSubscriber.empty());
    }

    /**
     * synchronized makes the add-and-cap on PublishState.progress one step for callers on this
     * instance.
     */
    private synchronized void updateProgress(float progress) {
        PublishState.progress += progress;
        PublishState.progress = PublishState.progress > 100.0F ? 100.0F : PublishState.progress;
    }

    private void sendUploadFailed() {
        // Posts code 3 with the stored path, topic and message; several failing parts can each
        // post it.
        EventBusHelper.post(new UploadEvent(3, mFilePath, mTopic, mVideoMessage));
        mVideoBytes.clear();
        PublishState.isPublishing = false;
    }
}
