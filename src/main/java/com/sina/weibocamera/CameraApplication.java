/*
 * Sets up the application in the main process and turns upload results into feedback for the user.
 * onCreate registers this object on the event bus, then starts routing, network monitoring,
 * channel, data collection and push, and sends a start report. The routing step also hooks
 * activity lifecycle callbacks that move the screen-state manager between foreground and
 * background. UploadEvent handling shows toasts or a retry dialog only while the top activity is
 * visible and reports publish outcomes. After a successful .mp4 publish it deletes the draft
 * entity and its files on a background task, whether or not an activity is visible.
 */
package com.sina.weibocamera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.manager.NetworkStateManager;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.manager.publish.PublishDraftManager;
import com.sina.weibocamera.camerakit.manager.publish.StoryPublisher;
import com.sina.weibocamera.camerakit.manager.publish.VideoPublisher;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.event.SaveDraftEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.common.util.ChannelUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.task.BackgroundTask;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.manager.NotificationHelper;
import com.sina.weibocamera.manager.ScreenStateManager;
import com.sina.weibocamera.manager.push.PushCallbackImpl;
import com.sina.weibocamera.manager.push.PushHelper;
import com.sina.weibocamera.utils.CommonUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraApplication extends BaseApplication {

    /**
     * Assigned in initArouter and read by the lifecycle callbacks, so it stays null until onCreate
     * has run in the main process.
     */
    private ScreenStateManager cacheManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes get only the base setup, and since they skip registration they never
        // reach onEvent.
        if (AppUtil.isMainProcess()) {
            // Without this registration onEvent is never called and no upload feedback or draft
            // cleanup happens.
            EventBusUtils.registerSafely(this);
            initArouter();
            NetworkStateManager.getInstance().start();
            ChannelUtil.initChannel(this);
            DataCollectionManager.init(this);
            PushHelper.initPush(this, new PushCallbackImpl());
            BehaviorReporter.reportStart();
        }
    }


    /**
     * Starts ARouter (it loads the route tables), keeps the ScreenStateManager and registers
     * lifecycle callbacks that drive its foreground and background state.
     */
    private void initArouter() {
        ARouter.init(this);
        cacheManager = ScreenStateManager.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // With the screen off, a resume leaves both the notification state and the
                // background flag untouched.
                if (cacheManager.getScreenOn()) {
                    NotificationHelper.stance.reset();
                    // onEnterForeground fires only on a background-to-foreground transition, not
                    // on every resume.
                    if (cacheManager.getInBackground()) {
                        cacheManager.onEnterForeground();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stop counts as going to background only when CommonUtils.isTopActivityInApp
                // returns false for the stopped activity.
                if (!CommonUtils.isTopActivityInApp(activity)) {
                    cacheManager.onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Runs on the main thread because it shows toasts and dialogs. Feedback needs a visible top
     * activity, but the success cleanup further down runs either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UploadEvent event) {
        BaseActivity topActivity = getTopActivity();
        if (topActivity != null && topActivity.isVisible()) {
            // Only stories get a start toast; a non-story start shows nothing.
            if (event.state == UploadEvent.STATE_START && event.isStory) {
                ToastUtils.showToast(R.string.story_publishing);
            } else if (event.state == UploadEvent.STATE_FAILED) {
                final int tipContent = event.isStory ? R.string.story_publish_failed :
                        R.string.weibo_publish_failed;
                // Only a non-empty path ending in .mp4 counts as a video. For example, "a/b.mp4"
                // offers save-draft, while an empty path or "a/b.jpg" offers cancel instead.
                final boolean reallyVideo = !TextUtils.isEmpty(event.filePath)
                        && event.filePath.endsWith(".mp4");
                CommonDialog.Builder builder = CommonDialog.builder(topActivity)
                        .setMessage(tipContent, Gravity.CENTER)
                        .setCancelable(false);
                // Both branches of the positive button post SaveDraftEvent with
                // event.publishEvent.videoDraft, so publishEvent must be non-null for a failed
                // event.
                builder.setPositiveButton(reallyVideo ? R.string.save_publish_draft : R.string
                        .cancel_publish, (d, v) -> {
                    d.dismiss();
                    if (reallyVideo) {
                        ToastUtils.showToast(R.string.had_saved_draft);
                        // The draft count and its report run in a BackgroundTask rather than in
                        // the click handler on the main thread.
                        new BackgroundTask() {
                            @Override
                            protected void doInBackground() {
                                Map<String, String> params = new ArrayMap<>();
                                params.put("entry", "publish");
                                params.put("count", String.valueOf(VideoDraftStore
                                        .countDrafts()));
                                DataCollectionManager.onEventWithParams("30000013", "1157",
                                        params);
                            }
                        }.execute();
                    }
                    EventBusUtils.postEvent(new SaveDraftEvent(event.publishEvent.videoDraft));
                })
                        .setNegativeButton(R.string.retry_publish, (d, v) -> {
                            d.dismiss();
                            // The draft is handed to PublishDraftManager before republishing. The
                            // same file path and publish event are reused, and the story flag
                            // picks the publisher.
                            PublishDraftManager.getInstance().setDraft(event.publishEvent
                                    .videoDraft);
                            if (event.isStory) {
                                StoryPublisher.getInstance().publish(event.filePath,
                                        event.publishEvent, topActivity);
                            } else {
                                VideoPublisher.getInstance().publish(event.filePath,
                                        event.publishEvent, topActivity);
                            }
                        }).create().show();
                // The failure report is sent as soon as the dialog is shown, not when the user
                // picks a button.
                Map<String, String> params = new ArrayMap<>();
                params.put("platform", event.isStory ? "story" : "weibo");
                params.put("result", "fail");
                DataCollectionManager.onEventWithParams("30000013", "2273", params);
            } else if (event.state == UploadEvent.STATE_HAD_PUBLISHING) {
                if (event.isStory) {
                    ToastUtils.showToast(R.string.story_had_publishing);
                } else {
                    ToastUtils.showToast(R.string.weibo_had_publishing);
                }
            } else if (event.state == UploadEvent.STATE_SUCCESS) {
                if (event.isStory) {
                    ToastUtils.showToast(R.string.story_publish_success);
                }
                Map<String, String> params = new ArrayMap<>();
                params.put("platform", event.isStory ? "story" : "weibo");
                params.put("result", "ok");
                DataCollectionManager.onEventWithParams("30000013", "2273", params);
            }
        }

        // This sits outside the visibility check. Uploads that are not .mp4, or that carry no
        // draft, keep their files.
        if (event.state == UploadEvent.STATE_SUCCESS) {
            boolean reallyVideo = !TextUtils.isEmpty(event.filePath) && event.filePath
                    .endsWith(".mp4");
            if (reallyVideo && event.publishEvent != null && event.publishEvent.videoDraft !=
                    null) {
                deleteDraftFiles(event.publishEvent.videoDraft);
            }
        }
    }

    /**
     * Removes the stored draft entity first, then the video, reversed video and music files, all
     * off the main thread.
     */
    private void deleteDraftFiles(VideoDraft draft) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                VideoDraftStore.deleteDraftEntity(draft);
                FileUtils.deleteFile(draft.videoPath);
                FileUtils.deleteFile(draft.videoReversePath);
                FileUtils.deleteFile(draft.musicPath);
            }
        }.execute();
    }
}
