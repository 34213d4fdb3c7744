/*
 * Runs the save step of the video editor. A save tap sends analytics and sticker reports, then
 * CameraKitCleaner combines the video with its sequences, filters, music, voice setting and
 * watermarks. While combining, playback pauses, a progress dialog shows and the SegmentListener
 * gets onStopped; every outcome dismisses the dialog, resumes playback and calls onPlayed. A file
 * that exists goes to ListUtils.scanFile, is announced by a sliding toast and is timed in a
 * report. Both setters must run before the first tap.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.ViewAnimator;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.media.CameraKitCleaner;
import com.sina.weibocamera.camerakit.media.Watermark;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.EffectsProvider;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentListener;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

/**
 * 视频合成阶段
 */
public class VideoSaveSegment extends BasePresenter2<VideoSegmentModel> {
    @BindView(R.id.save_btn)
    ImageView mSaveButton;
    @BindView(R.id.save_toast)
    LinearLayout mSaveToast;

    /**
     * Holds the running combine so that onDestroy can dispose it; each save tap replaces it.
     */
    private Disposable combineSubscription;
    private SegmentListener saveCallback;
    private EffectsProvider saveListener;

    /**
     * Schedules the delayed hide of the save toast once it has slid in.
     */
    private SafeHandler toastHandler = new SafeHandler();

    public VideoSaveSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        bindClickListeners();
    }

    private void bindClickListeners() {
        mSaveButton.setOnClickListener(v -> {
            //用户点击一次
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.param = "";
            actionInfo.type = "edit_save";
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = "";
            itemInfo.source = "";
            BehaviorReporter.sendReport(actionInfo, itemInfo);
            reportStickerUsage();

            DataCollectionManager.onEvent("30000013", "2129");

            combineVideo();
        });
    }

    public void setSaveCallback(SegmentListener saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void setSaveListener(EffectsProvider saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the combine's callbacks from touching the dialog, views or player after
        // destruction.
        if(combineSubscription != null && !combineSubscription.isDisposed()) {
            combineSubscription.dispose();
            combineSubscription = null;
        }
    }

    /**
     * Slides the toast up by 65dp over 400ms and removes it from layout once the animation stops.
     */
    private void hideToast() {
        ViewAnimator.animate(new View[]{mSaveToast})
                .translationY(0.0F, -DensityUtil.dpToPx(65.0F))
                .duration(400L)
                .onStop(() -> mSaveToast.setVisibility(View.GONE)).start();
    }

    /**
     * Slides the toast down from 65dp above into place, making it visible as the animation starts;
     * 2000ms after it settles, hideToast slides it back out.
     */
    private void showToast() {
        ViewAnimator.animate(new View[]{mSaveToast})
                .translationY(-DensityUtil.dpToPx(65.0F), 0.0F)
                .duration(400L)
                .onStart(() -> mSaveToast.setVisibility(View.VISIBLE))
                .onStop(() -> toastHandler.postDelayed(this::hideToast, 2000L)).start();
    }

    private void combineVideo() {
        // Playback pauses and onStopped runs before combining. Every outcome below resumes
        // playback and calls onPlayed, so the two calls stay paired.
        model.player.pause();
        saveCallback.onStopped();
        final String videoPath = model.player.getVideoFile().getPath();
        List<Watermark> watermarks = saveListener.getEffectList();
        // Start time for the consume parameter: a combine that finishes 3200ms later reports
        // "3200".
        final long currentTimeMillis = System.currentTimeMillis();
        // doOnSubscribe shows the progress dialog as the combine starts, and both handlers below
        // dismiss it first.
        combineSubscription = CameraKitCleaner.getInstance().combineVideo(videoPath, model.player.getSequences(),
                model.player.getUsedFilters(), model.getMusicPath(), model.isKeepVoice(), watermarks)
                .doOnSubscribe(subscription -> activity.showProgressDialog(R.string.combining))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(fileName -> {
                    activity.dismissProgressDialog();
                    // A success signal alone is not enough: the returned path must exist on disk,
                    // or the failure toast is shown.
                    if (FileUtils.exists(fileName)) {
                        //update to system
                        ListUtils.scanFile(BaseApplication.instance, fileName);
                        showToast();
                        long consumeTime = System.currentTimeMillis() - currentTimeMillis;
                        Map<String, String> params = new ArrayMap<>();
                        params.put("consume", String.valueOf(consumeTime));
                        // mute is "yes" when the original voice is dropped; music is added only
                        // when a track is chosen, and levels read like "level_2".
                        params.put("mute", model.isKeepVoice() ? "no" : "yes");
                        if (model.getMusic() != null) {
                            params.put("music", model.getMusic().id);
                        }
                        params.put("white", "level_" + model.getWhiteLevel());
                        params.put("skin", "level_" + model.getSkinLevel());
                        params.put("eyes", "level_" + model.getEyesLevel());
                        params.put("thin", "level_" + model.getFaceLevel());
                        params.put("filter", model.getFilterId() + "");
                        DataCollectionManager.onEventWithParams("30000013", "2272", params);
                    } else {
                        ToastUtils.showToast(R.string.video_combine_failed);
                    }
                    model.player.resume();
                    saveCallback.onPlayed();
                }, throwable -> {
                    activity.dismissProgressDialog();
                    ToastUtils.showToast(R.string.video_combine_failed);
                    model.player.resume();
                    saveCallback.onPlayed();
                });
    }

    /**
     * Sends the same sticker report as the publish step: type,id pairs joined by semicolons with
     * the last one removed, and sent only when at least one sticker is listed.
     */
    private void reportStickerUsage() {
        StringBuilder builder = new StringBuilder();
        for (CameraActivity.StickerInfo sticker : model.listeners) {
            if (sticker.is3d) {
                builder.append("3D,");
                builder.append(sticker.stickerId);
            } else {
                builder.append("2D,");
                builder.append(sticker.stickerId);
            }
            builder.append(";");
        }
        if (builder.toString().length() > 0) {
            builder.deleteCharAt(builder.toString().length() - 1);
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.param = builder.toString();
            actionInfo.type = "sticker_use";
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = "";
            itemInfo.source = "";
            BehaviorReporter.sendReport(actionInfo, itemInfo);
        }
    }

}
