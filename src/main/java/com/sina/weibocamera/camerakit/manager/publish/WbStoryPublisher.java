/*
 * Singleton that uploads an image or mp4 video as a story and then publishes it. publish(path,
 * activity) checks the busy flag, the file and login, then sets PublishState.isPublishing. For a
 * video it first uploads an extracted cover frame as an image. Each upload asks initStory for a
 * fileToken and chunk size, reads the whole file into memory chunks, and sends one uploadStory
 * request per chunk without waiting for earlier ones; a reply carrying fid ends that upload and
 * leads to the next step or publishStory. Progress accumulates in PublishState.progress, and
 * outcomes go out as UploadEvent codes 1 (start), 2 (published), 3 (failed) or 4 (busy).
 */
package com.sina.weibocamera.camerakit.manager.publish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.LoginRobot;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.FileUtil;
import com.sina.weibocamera.common.utils.Logger;
import com.sina.weibocamera.common.utils.MD5Util;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.Storage;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.Util;
import com.sina.weibocamera.common.view.dialog.LoginDialog;

import retrofit2.HttpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * 微博故事发布管理类.
 * 发布流程 initStory -> uploadStory -> publishStory
 */
public class WbStoryPublisher {

    private static final String TAG = "WbStoryPublisher";
    /**
     * Sent as the "type" parameter and compared with mType to choose the video or image path.
     */
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";

    /**
     * Created eagerly; all fields below are shared by every publish run through this one instance.
     */
    private static WbStoryPublisher mInstance = new WbStoryPublisher();
    //存储分片之后的
    private ArrayList<byte[]> mImageBytes = new ArrayList<>();
    /**
     * Each list holds the current file's chunks in chunk-index order, so get(i) pairs with
     * chunkindex i; reset() empties them once a run ends.
     */
    private ArrayList<byte[]> mVideoBytes = new ArrayList<>();
    /**
     * Set when a run starts; every later UploadEvent of that run carries this path.
     */
    private String mFilePath;
    /**
     * Chosen from the file extension at start, and read again when a chunk reply arrives to decide
     * what follows.
     */
    private String mType;
    // fileToken of the upload whose chunk responses are still accepted.
    private String mUploadToken;

    private WbStoryPublisher() {
    }

    /**
     * Grabs a frame from the video at mFilePath and saves it as a temporary image, rotated by the
     * video's rotation metadata. Returns "" if anything throws, which the caller catches through
     * its FileUtil.exist check.
     */
    private String generateCover() {
        MediaMetadataRetriever retriever = null;
        String path = "";
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mFilePath);
            Bitmap b = retriever.getFrameAtTime();
            String strRotation = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotate = 0;
            try {
                // Missing rotation metadata makes valueOf throw, so rotate stays 0.
                rotate = Integer.valueOf(strRotation);
            } catch (Exception e) {

            }
            path = Storage.saveTempImage(b, null, rotate);
        } catch (Throwable ignored) {

        } finally {
            // Released in finally so the native retriever is freed on both success and failure.
            if (retriever != null) {
                retriever.release();
            }
        }
        return path;
    }

    public static WbStoryPublisher getInstance() {
        return mInstance;
    }

    /**
     * Starts an image upload (the story image or a video's cover) by sending type, name, MD5 check
     * and byte length to initStory. A cover adds 2 to progress and a plain image adds 5, since a
     * cover is only part of a video run.
     */
    private void initUploadImage(final File file, final String check, final boolean isCoverImage) {
        if (isCoverImage) {
            updateProgress(2f);
        } else {
            updateProgress(5.0f);
        }
        HttpParam param = new HttpParam();
        param.put("type", TYPE_IMAGE);
        param.put("name", file.getName());
        param.put("check", check);
        param.put("length", file.length());
        CameraApiManager.getService().initStory(param)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<UploadInitEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        // Error mapping shared by all three request steps: HTTP errors show a
                        // server toast; IO errors toast only when the network is really down; API
                        // errors go to onFailed; every branch ends the run as failed.
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                            sendUploadFailed();
                        } else if (e instanceof IOException) {
                            if (!NetworkUtil.isAvailable(BaseApplication.gContext)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                            sendUploadFailed();
                        } else if (e instanceof ApiException) {
                            onFailed((ApiException) e);
                        } else {
                            sendUploadFailed();
                        }
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        sendUploadFailed();
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(UploadInitEntity uploadEntity) {
                        // A reply without a token or with a non-positive chunk length cannot be
                        // chunked, so the run ends with failure event 3.
                        if (TextUtils.isEmpty(uploadEntity.fileToken) || uploadEntity.length <= 0) {
                            PublishState.isPublishing = false;
                            EventBusHelper.post(new UploadEvent(3, mFilePath, true));
                            reset();
                        } else {
                            // The server gives the chunk length in kb; for example, 512 becomes
                            // 524288 bytes per chunk.
                            onImageUploadInited(file, check, isCoverImage, uploadEntity.fileToken, uploadEntity.length * 1024);
                        }
                    }
                });
    }

    /**
     * Second stage of a video run, called once the cover upload has returned its fid, which is
     * passed on until publish.
     */
    private void initUploadVideo(final String filePath, final String coverFid) {
        final File file = new File(filePath);
        String check = MD5Util.getMD5(file);
        // Takes the text after the last "/"; a path with no "/" gives lastIndexOf -1 and so keeps
        // the whole string.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        HttpParam param = new HttpParam();
        param.put("type", TYPE_VIDEO);
        param.put("name", fileName);
        param.put("check", check);
        param.put("length", file.length());
        updateProgress(100 / 30f);
        CameraApiManager.getService().initStory(param)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<UploadInitEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                            sendUploadFailed();
                        } else if (e instanceof IOException) {
                            if (!NetworkUtil.isAvailable(BaseApplication.gContext)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                            sendUploadFailed();
                        } else if (e instanceof ApiException) {
                            onFailed((ApiException) e);
                        } else {
                            sendUploadFailed();
                        }
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        // Same steps as sendUploadFailed, written inline.
                        PublishState.isPublishing = false;
                        EventBusHelper.post(new UploadEvent(3, mFilePath, true));
                        reset();
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(UploadInitEntity uploadEntity) {
                        if (TextUtils.isEmpty(uploadEntity.fileToken) || uploadEntity.length <= 0) {
                            sendUploadFailed();
                        } else {
                            onVideoUploadInited(coverFid, file, check, uploadEntity.fileToken, uploadEntity.length * 1024);
                        }
                    }
                });
    }

    /**
     * Handles one chunk reply of an image upload. A fid means the file is complete: the token is
     * cleared so later chunk replies are ignored, and the fid either becomes the cover for the
     * video upload or is published as the image. Otherwise an accepted chunk adds progress and a
     * rejected one ends the run.
     */
    private void onImageUpload(long totalCount, UploadFileEntity entity) {
        if (!TextUtils.isEmpty(entity.fid)) {
            mUploadToken = null;
            if (TYPE_VIDEO.equals(mType)) {
                initUploadVideo(mFilePath, entity.fid);
            } else {
                publish(entity.fid, null, mType);
            }
        } else {
            if (entity.succes) {
                if (TYPE_VIDEO.equals(mType)) {
                    // Per-chunk share: a video's cover adds 20/(3n) and an image adds 140/(3n);
                    // with n = 4 chunks that is about 1.67 or 11.67 per reply.
                    updateProgress(20 / (3f * totalCount));
                } else {
                    updateProgress(140 / (3f * totalCount));
                }
            } else {
                mUploadToken = null;
                PublishState.isPublishing = false;
                EventBusHelper.post(new UploadEvent(3, mFilePath, true));
                reset();
            }
        }
    }

    /**
     * Splits the file into chunksize pieces and sends them all. Example: 1200000 bytes at 524288
     * gives ceil(2.29) = 3 chunks of 524288, 524288 and 151424 bytes.
     */
    private void onImageUploadInited(File file, String check, boolean isCoverImage, String fileToken, int chunksize) {
        updateProgress(10f);
        long totalCount = file.length();
        int chunkCount = (int) Math.ceil(totalCount * 1d / chunksize);
        boolean isOk;
        mImageBytes.clear();
        // Set before any chunk request goes out, so that every reply of this upload matches the
        // current token.
        mUploadToken = fileToken;
        try (InputStream is = new FileInputStream(file)) {
            for (int i = 0; i < chunkCount; i++) {
                long totalSize = totalCount - i * chunksize;
                if (totalSize < 0) totalSize = 0L - totalSize;
                // Every chunk but the last is capped at chunksize; the last keeps only the
                // remaining bytes.
                if (totalSize >= chunksize) {
                    totalSize = chunksize;
                }
                byte[] bytes = new byte[(int) totalSize];
                is.read(bytes);
                mImageBytes.add(bytes);
            }
            isOk = true;
        } catch (Exception e) {
            Logger.w(TAG, e);
            isOk = false;
        }
        // Chunks are sent only if the whole file was read; a read error ends the run before any
        // request.
        if (isOk) {
            if (isCoverImage) {
                updateProgress(3);
            } else {
                updateProgress(15);
            }
            long startloc;
            for (int i = 0; i < chunkCount; i++) {
                // Byte offset of chunk i in the file, sent as startloc.
                startloc = i * chunksize;
                uploadImage(mImageBytes.get(i), chunkCount, i, fileToken, startloc, totalCount, check, isCoverImage);
            }
        } else {
            PublishState.isPublishing = false;
            EventBusHelper.post(new UploadEvent(3, mFilePath, true));
            reset();
        }
    }

    /**
     * Same chunking as onImageUploadInited, but for the video; its replies are handled inside
     * uploadVideo, with the cover fid carried through.
     */
    private void onVideoUploadInited(final String coverFid, final File file, String check, String fileToken,
                                     int chunksize) {
        long totalCount = file.length();
        int chunkCount = (int) Math.ceil(totalCount * 1d / chunksize);
        boolean isOk;
        mVideoBytes.clear();
        mUploadToken = fileToken;
        try (InputStream is = new FileInputStream(file)) {
            for (int i = 0; i < chunkCount; i++) {
                long totalSize = file.length() - i * chunksize;
                if (totalSize < 0) totalSize = 0L - totalSize;
                if (totalSize >= chunksize) {
                    totalSize = chunksize;
                }
                byte[] bytes = new byte[(int) totalSize];
                is.read(bytes);
                mVideoBytes.add(bytes);
            }
            isOk = true;
        } catch (Exception e) {
            Logger.w(TAG, e);
            isOk = false;
        }
        if (isOk) {
            // About 6.67; a video run adds this once after all chunks are in memory.
            updateProgress(100 / 15f);
            long startloc;
            for (int i = 0; i < chunkCount; i++) {
                startloc = i * chunksize;
                uploadVideo(mVideoBytes.get(i), chunkCount, i, fileToken, startloc, totalCount, check, coverFid);
            }
        } else {
            sendUploadFailed();
        }
    }

    /**
     * Final step: publishes an uploaded fid. Image runs pass a null coverFid, so extprops is only
     * sent for a video with a cover.
     */
    private void publish(String fid, String coverFid, String type) {
        HttpParam param = new HttpParam();
        param.put("type", type);
        param.put("fid", fid);
        if (!TextUtils.isEmpty(coverFid)) {
            if (type.equals(TYPE_VIDEO)) {
                // The fid is put in as a bare JSON value, with no quotes: "123" gives
                // {"video_cover":123}.
                param.put("extprops", "{\"video_cover\":" + coverFid + "}");
            }
        }
        updateProgress(100 / 30f);
        CameraApiManager.getService().publishStory(param)
                .compose(RxUtil.io_main())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                            sendUploadFailed();
                        } else if (e instanceof IOException) {
                            if (!NetworkUtil.isAvailable(BaseApplication.gContext)) {
                                ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                            }
                            sendUploadFailed();
                        } else if (e instanceof ApiException) {
                            onFailed((ApiException) e);
                        } else {
                            sendUploadFailed();
                        }
                    }

                    @Override
                    protected boolean onFailed(ApiException e) {
                        // Progress still moves on an API failure before failure event 3 is posted.
                        updateProgress(100 / 30f);
                        sendUploadFailed();
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(Result result) {
                        updateProgress(100 / 30f);
                        // Success clears the busy flag and posts event 2, so a new publish can
                        // start.
                        PublishState.isPublishing = false;
                        EventBusHelper.post(new UploadEvent(2, mFilePath, true));
                        reset();
                    }
                });
    }

    /**
     * Frees only the chunk buffers; progress and mUploadToken are left as they are.
     */
    private void reset() {
        mImageBytes.clear();
        mVideoBytes.clear();
    }

    /**
     * Shared failure path: clears the busy flag, posts event 3 for the current file and frees the
     * buffers.
     */
    private void sendUploadFailed() {
        PublishState.isPublishing = false;
        EventBusHelper.post(new UploadEvent(3, mFilePath, true));
        reset();
    }

    /**
     * Synchronized because chunk requests finish independently; the sum is clamped, so 98 + 3.33
     * gives 100.
     */
    private synchronized void updateProgress(float progress) {
        PublishState.progress += progress;
        PublishState.progress = PublishState.progress > 100 ? 100 : PublishState.progress;
    }

    /**
     * Sends one image chunk. totalCount here is the chunk count n, not a byte count. chunksize is
     * the real length of this chunk (shorter for the last one), sectioncheck is its MD5, and
     * filecheck is the MD5 of the whole file.
     */
    private void uploadImage(byte[] bytes, long totalCount, final long count, String fileToken, long startloc, long totalSize, String fileCheck, boolean isCoverImage) {
        if (isCoverImage) {
            // Added per chunk before its request: a cover adds 10/(3n) and an image adds 70/(3n),
            // so the full set of chunks adds about 3.33 or 23.33.
            updateProgress(10 / (3f * totalCount));
        } else {
            updateProgress(70f / (3f * totalCount));
        }
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("filetoken", fileToken);
        String sectionCheck = MD5Util.getMD5(bytes);
        param.put("sectioncheck", sectionCheck);
        param.put("startloc", startloc);
        param.put("client", "android");
        param.put("chunkcount", totalCount);
        param.put("chunkindex", count);
        param.put("chunksize", bytes.length);
        param.put("filelength", totalSize);
        param.put("filecheck", fileCheck);
        param.put("ua", Util.getUserAgent());
        param.put("access_token", LoginManager.getWeiboToken());
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bytes);
        CameraApiManager.getWeiboService().uploadStory(param, requestBody)
                .compose(RxUtil.io_main())
                .subscribe(
                        (entity) -> {
                            // Replies whose token no longer matches belong to an upload that
                            // already finished or failed, so only the first fid or failure acts.
                            if (fileToken.equals(mUploadToken)) {
                                onImageUpload(totalCount, entity);
                            }
                        },
                        throwable -> {
                            if (fileToken.equals(mUploadToken)) {
                                // Clearing the token here stops errors from other chunks of the
                                // same upload from posting failure again.
                                mUploadToken = null;
                                PublishState.isPublishing = false;
                                EventBusHelper.post(new UploadEvent(3, mFilePath, true));
                                reset();
                            }
                        }
                );
    }

    private void uploadVideo(byte[] bytes, long totalCount, final long count, String fileToken, long startloc, long totalSize, String fileCheck, String coverFid) {
        // Unlike the image path, each video chunk adds a fixed 65/3 (about 21.67) whatever the
        // chunk count; updateProgress keeps the total at or below 100.
        updateProgress(65 / 3f);
        HttpParam param = new HttpParam();
        param.put("source", "YOUR_APP_KEY");
        param.put("filetoken", fileToken);
        String sectionCheck = MD5Util.getMD5(bytes);
        param.put("sectioncheck", sectionCheck);
        param.put("startloc", startloc);
        param.put("client", "android");
        param.put("chunkcount", totalCount);
        param.put("chunkindex", count);
        param.put("chunksize", bytes.length);
        param.put("filelength", totalSize);
        param.put("filecheck", fileCheck);
        param.put("ua", Util.getUserAgent());
        param.put("access_token", LoginManager.getWeiboToken());
        RequestBody requestBody = RequestBody.create(MediaType.parse("video/*"), bytes);
        CameraApiManager.getWeiboService().uploadStory(param, requestBody)
                .compose(RxUtil.io_main())
                .subscribe(
                        entity -> {
                            if (!fileToken.equals(mUploadToken)) {
                                return;
                            }
                            // A fid means the server has the whole video; it is published with the
                            // cover fid kept from the first stage.
                            if (!TextUtils.isEmpty(entity.fid)) {
                                mUploadToken = null;
                                updateProgress(130 / 3f);
                                publish(entity.fid, coverFid, TYPE_VIDEO);
                            } else {
                                if (entity.succes) {
                                    updateProgress(130 / 3f);
                                } else {
                                    mUploadToken = null;
                                    sendUploadFailed();
                                }
                            }
                        },
                        throwable -> {
                            if (fileToken.equals(mUploadToken)) {
                                mUploadToken = null;
                                sendUploadFailed();
                            }
                        }
                );
    }

    /**
     * Entry point. The order matters: the busy check, then missing file, then login, and only then
     * is the flag set and work started.
     */
    public void publish(String filePath, Activity activity) {
        // A run is already active: post event 4 and leave the running upload's state alone.
        if (PublishState.isPublishing) {
            EventBusHelper.post(new UploadEvent(4, filePath, true));
            return;
        }

        // A missing file fails at once with event 3 and a reset progress, before any login prompt.
        if (!FileUtil.exist(filePath)) {
            PublishState.isPublishing = false;
            PublishState.progress = 0;
            EventBusHelper.post(new UploadEvent(3, filePath, true));
            return;
        }
        // Not logged in: show the login dialog and return. Cancel or failure only dismiss it,
        // while success calls publish again.
        if (!LoginManager.hasLogin()) {
            LoginDialog loginDialog = new LoginDialog(activity);
            loginDialog.setLoginListener(new LoginRobot.ILoginListener() {
                @Override
                public void cancel() {
                    loginDialog.dismiss();

                }

                @Override
                public void fail() {
                    loginDialog.dismiss();
                }

                @Override
                public void success() {
                    // The listener is set before dismiss() so that the dismiss itself triggers the
                    // retried publish.
                    loginDialog.setOnDismissListener(dialog -> {
                        publish(filePath, activity);  // 登录窗口dismiss后再继续发布
                    });
                    loginDialog.dismiss();
                }
            });
            loginDialog.show();
            return;
        }

        // The flag is set before any async work, so a second call made during the upload gets
        // event 4.
        PublishState.isPublishing = true;
        PublishState.progress = 0;
        EventBusHelper.post(new UploadEvent(1, filePath, true));
        mFilePath = filePath;
        // Only a ".mp4" suffix counts as video; every other file goes through the image path.
        mType = mFilePath.endsWith(".mp4") ? TYPE_VIDEO : TYPE_IMAGE;
        File f = new File(mFilePath);
        String md5 = MD5Util.getMD5(f);

        if (mType.equals(TYPE_IMAGE)) {
            initUploadImage(f, md5, false);
        } else {
            // A video uploads its cover first; the cover's fid then starts the video upload in
            // onImageUpload.
            final String coverPath = generateCover();
            if (FileUtil.exist(coverPath)) {
                File coverFile = new File(coverPath);
                initUploadImage(coverFile, MD5Util.getMD5(coverFile), true);
            } else {
                // Without a cover file the video itself goes through the image upload, and since
                // mType is video, its fid then becomes coverFid for initUploadVideo.
                initUploadImage(f, md5, false);
            }
        }
    }
}
