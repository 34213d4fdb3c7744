/*
 * Drives the publish step of the video editor. It wires the publish, share-message, @-friend,
 * topic and weibo/story buttons, and keeps the share text, topic and share type in the shared
 * VideoSegmentModel. The final tap builds a PublishEvent and hands it off. Text editing, friend
 * picking and topic picking each leave through startActivityForResult with request codes 3, 4 and
 * 6, and onActivityResult folds each reply back into the model and the labels. All four setters
 * must run before the user taps publish or the message, because those paths call the injected
 * collaborators directly.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.publish.PublishDraftManager;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.WeiboTextInputActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.EffectsProvider;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.PlayerStateListener;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentAudioControl;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentPlayback;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentStateListener;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频发布阶段
 */
public class VideoPublishSegment extends BasePresenter2<VideoSegmentModel> implements SegmentStateListener {

    /**
     * Filled by ButterKnife.bind in the constructor; every bound view is null before that call.
     */
    @BindView(R.id.publish)
    LinearLayout mPublish;
    @BindView(R.id.publish_layout)
    View mPublishLayout;
    @BindView(R.id.publish_weibo)
    TextView mPublishWeibo;
    @BindView(R.id.publish_story)
    TextView mPublishStory;
    @BindView(R.id.message_bar)
    View mShareMessageBar;
    @BindView(R.id.message_text)
    TextView mShareMessage;
    @BindView(R.id.add_topic)
    TextView mAddTopic;
    @BindView(R.id.at_friends)
    TextView mAtFriends;
    @BindView(R.id.message_text_num)
    TextView mShareMessageNum;

    /**
     * Collaborators injected through the setters below; each stays null until its setter runs, and
     * the publish, message and result paths use them without checks.
     */
    private SegmentPlayback publishCallback;
    private PlayerStateListener publishBarController;
    private EffectsProvider shareListener;
    private SegmentAudioControl coverListener;

    /**
     * Remaining length budget for the share message out of 140, shown rounded half up, so 137.5
     * displays as 138.
     */
    private float remainingChars = 140;

    public VideoPublishSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        // Binding must come before bindClickListeners, which dereferences the bound views straight
        // away.
        ButterKnife.bind(this, activity);
        bindClickListeners();
    }

    private void bindClickListeners() {
        // While PublishDraftManager already holds a draft, a second publish is blocked and the tap
        // only shows a toast.
        mPublish.setOnClickListener(v -> {
            if (!PublishDraftManager.getInstance().hasDraft()) {
                //用户点击一次
                coverListener.setMuted(false);
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.param = "";
                actionInfo.type = "edit_publish";
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.id = "";
                itemInfo.source = "";
                BehaviorReporter.sendReport(actionInfo, itemInfo);
                Map<String, String> params = new HashMap<>();
                // Share type 0 is reported as weibo; any other value is reported as a story.
                if (model.getShareType() == 0) {
                    params.put("weibo", "1");
                } else {
                    params.put("weibostory", "1");
                }
                DataCollectionManager.onEventWithParams("30000013", "889", params);
                // publishVideo runs as the scheduler's callback, once LoginRequiredAction is
                // done.
                TaskScheduler.getInstance().reset()
                        .enqueue(new LoginRequiredAction(activity))
                        .setCallback(() -> {
                            publishVideo();
                        })
                        .dispatch();
            } else {
                ToastUtils.showToast(R.string.video_publishing);
            }
        });

        // Editing the message also needs login first; openShareInput runs only after the
        // scheduler's login action completes.
        mShareMessage.setOnClickListener(v ->
                TaskScheduler.getInstance().reset()
                        .enqueue(new LoginRequiredAction(activity))
                        .setCallback(() -> {
                            openShareInput();
                        })
                        .dispatch()
        );
        // A scrolling movement method lets a long message scroll inside the fixed message label.
        mShareMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        String msg = model.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            mShareMessage.setText(msg);
            // The starting budget subtracts the counted length of a preloaded message, so a
            // message counting 20 leaves 120.
            remainingChars -= LimitEditText.countLength(msg);
        }
        // Adding 0.5 before floor rounds half up: 119.5 shows as 120 and 119.4 shows as 119.
        mShareMessageNum.setText(String.valueOf((int) (Math.floor(remainingChars + 0.5))));

        mAtFriends.setOnClickListener(v -> {
            TaskScheduler.getInstance().reset().enqueue(new LoginRequiredAction(activity))
                    .setCallback(() -> {
                        // Request code 4 routes the picked friend back to case 4 of
                        // onActivityResult.
                        ARouter.getInstance().build("/main/at_friends").navigation(activity, 4);
                        DataCollectionManager.onEvent("30000013", "2017");
                    })
                    .dispatch();
        });
        // The topic label toggles: with a topic set, a tap clears it; with none, a tap opens the
        // picker under request code 6.
        mAddTopic.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(model.getTopic())) {
                model.setTopic(null);
                refreshTopicLabel();
            } else {
                ARouter.getInstance().build("/main/add_topic").navigation(activity, 6);
            }
        });

        mPublishStory.setOnClickListener(v -> {
            // Story sharing is allowed only when the player's duration is below 15500; longer
            // videos keep the current share type and get a toast. Weibo has no such limit.
            if (model.player.getDuration() < 15500) {
                model.setShareType(1);
                refreshPublishButtons();
            } else {
                ToastUtils.showToast(R.string.only_support_less_15_s);
            }
        });
        mPublishWeibo.setOnClickListener(v -> {
            model.setShareType(0);
            refreshPublishButtons();
        });
        // The first label and button states follow whatever topic and share type the model already
        // holds.
        refreshTopicLabel();
        refreshPublishButtons();
    }

    public void setPublishCallback(SegmentPlayback publishCallback) {
        this.publishCallback = publishCallback;
    }

    public void setPublishBarController(PlayerStateListener publishBarController) {
        this.publishBarController = publishBarController;
    }

    public void setShareListener(EffectsProvider shareListener) {
        this.shareListener = shareListener;
    }

    public void setCoverListener(SegmentAudioControl coverListener) {
        this.coverListener = coverListener;
    }

    /**
     * Hides the message bar and ends the publish bar before the text editor opens; case 3 of
     * onActivityResult shows the bar and calls onBegin again. The current text and topic go along,
     * so the editor starts from them.
     */
    private void openShareInput() {
        mShareMessageBar.setVisibility(View.INVISIBLE);
        publishBarController.onEnd();
        model.finished = true;

        Intent intent = new Intent(activity, WeiboTextInputActivity.class);
        intent.putExtra("KEY_WORDS", mShareMessage.getText().toString());
        intent.putExtra("key_topic_name", model.getTopic());
        activity.startActivityForResult(intent, 3);
    }

    /**
     * With a topic set, the label shows it plus a delete icon on the right, matching the
     * clear-on-tap behavior of the click handler.
     */
    private void refreshTopicLabel() {
        if (TextUtils.isEmpty(model.getTopic())) {
            mAddTopic.setText(R.string.add_topic);
            mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, 0, 0);
        } else {
            mAddTopic.setText(model.getTopic());
            mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, R.drawable.posted_button_topic_delete, 0);
        }
    }

    /**
     * The selected share type gets its selector drawable and white text; the other one gets its
     * normal drawable and the dimmer white_alpha_60 text.
     */
    private void refreshPublishButtons() {
        // setCompoundDrawables uses the drawables' own bounds, so each drawable is sized to a 36dp
        // square before it is attached.
        int iconSize = DensityUtil.dpToPx(36.0F);
        if (model.getShareType() == 0) {
            Drawable weiboDrawable = activity.getResources().getDrawable(R.drawable.selector_publish_weibo);
            weiboDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishWeibo.setCompoundDrawables(weiboDrawable, null, null, null);
            mPublishWeibo.setTextColor(activity.getResources().getColor(R.color.white));

            Drawable storyDrawable = activity.getResources().getDrawable(R.drawable.postedpage_button_stroy_normal);
            storyDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishStory.setCompoundDrawables(storyDrawable, null, null, null);
            mPublishStory.setTextColor(activity.getResources().getColor(R.color.white_alpha_60));
        } else {
            Drawable btnBgDrawable = activity.getResources().getDrawable(R.drawable.postedpage_button_weibo_normal);
            btnBgDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishWeibo.setCompoundDrawables(btnBgDrawable, null, null, null);
            mPublishWeibo.setTextColor(activity.getResources().getColor(R.color.white_alpha_60));

            Drawable txtBgDrawable = activity.getResources().getDrawable(R.drawable.selector_publish_story);
            txtBgDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishStory.setCompoundDrawables(txtBgDrawable, null, null, null);
            mPublishStory.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds a PublishEvent from the model, the player and the watermark list. On success it
     * reports sticker usage, posts the event on the event bus, opens the main route with the
     * recommend-page flag and finishes this activity. Playback pauses on subscribe and resumes
     * only on error, since success leaves the screen.
     */
    private void publishVideo() {
        Flowable.<PublishEvent>create(emitter -> {
            PublishEvent event = new PublishEvent();
            event.videoDraft = model.getDraft();
            event.sequences = model.player.getSequences();
            event.filters = model.player.getUsedFilters();
            event.watermarks = shareListener.getEffectList();
            event.eyesLevel = model.getEyesLevel();
            // When the model holds 0, each beauty level and the filter id fall back to the first
            // sticker with a nonzero value: model 0 and stickers at 0, 3 and 5 give 3, and all
            // zeros stay 0.
            if (event.eyesLevel == 0) {
                for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
                    if (stickerInfo.eyesLevel != 0) {
                        event.eyesLevel = stickerInfo.eyesLevel;
                        break;
                    }
                }
            }
            event.faceLevel = model.getFaceLevel();
            if (event.faceLevel == 0) {
                for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
                    if (stickerInfo.faceLevel != 0) {
                        event.faceLevel = stickerInfo.faceLevel;
                        break;
                    }
                }
            }
            event.whiteLevel = model.getWhiteLevel();
            if (event.whiteLevel == 0) {
                for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
                    if (stickerInfo.whiteLevel != 0) {
                        event.whiteLevel = stickerInfo.whiteLevel;
                        break;
                    }
                }
            }
            event.skinLevel = model.getSkinLevel();
            if (event.skinLevel == 0) {
                for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
                    if (stickerInfo.skinLevel != 0) {
                        event.skinLevel = stickerInfo.skinLevel;
                        break;
                    }
                }
            }
            event.filterId = model.getFilterId();
            if (event.filterId == 0) {
                for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
                    if (stickerInfo.filterId != 0) {
                        event.filterId = stickerInfo.filterId;
                        break;
                    }
                }
            }
            emitter.onNext(event);
            emitter.onComplete();
        }, BackpressureStrategy.DROP)
                .compose(SchedulerTransformers.ioToMain())
                .doOnSubscribe(subscription -> {
                    publishCallback.pause();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    reportStickerUsage();

                    EventBusUtils.postEvent(event);
                    //把首页跳出来
                    ARouter.getInstance().build("/main/main")
                            .withBoolean("key_show_recommend_page", true)
                            .navigation(activity);
                    activity.finish();
                }, throwable -> {
                    throwable.printStackTrace();
                    publishCallback.resume();
                    ToastUtils.showToast(R.string.video_combine_failed);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing for any request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Reply from the text editor. The bar and publish bar come back even without data; the
            // returned text, topic and budget replace the model's, and KEY_ALLOWED_NUM defaults to
            // 140.
            case 3:
                mShareMessageBar.setVisibility(View.VISIBLE);
                publishBarController.onBegin();
                if (data != null) {
                    model.setTopic(data.getStringExtra("key_topic_name"));
                    refreshTopicLabel();
                    model.setMessage(data.getStringExtra("KEY_WORDS"));
                    mShareMessage.setText(model.getMessage());
                    remainingChars = data.getFloatExtra("KEY_ALLOWED_NUM", 140);
                    mShareMessageNum.setText(String.valueOf((int) (Math.floor(remainingChars + 0.5))));
                }
                break;
            case 4:
                if (data != null) {
                    String msg = data.getStringExtra("key_result_name");
                    // A friend name without a leading @ is wrapped as "@name " so mentions stay
                    // apart; a name that already starts with @ is appended as is.
                    if (!msg.startsWith("@")) {
                        msg = "@" + msg + " ";
                    }
                    float cnt = LimitEditText.countLength(msg);
                    // A mention longer than the remaining budget is refused whole with the
                    // 140-limit toast, leaving message and budget untouched; with 3 left, a
                    // mention counting 6 is refused.
                    if (cnt > remainingChars) {
                        ToastUtils.showToast(activity.getString(R.string.text_input_most, "140"));
                        return;
                    }
                    // Mentions always go on the end of the model's message, and the budget drops
                    // by their counted length.
                    model.setMessage(model.getMessage() + msg);
                    mShareMessage.setText(model.getMessage());
                    remainingChars -= cnt;
                    mShareMessageNum.setText(String.valueOf((int) (Math.floor(remainingChars + 0.5))));
                }
                break;
            case 6:
                if (data != null) {
                    // The picked topic replaces any current topic before the label is redrawn.
                    model.setTopic(data.getStringExtra("key_result_name"));
                    refreshTopicLabel();
                }
                break;
        }
    }

    /**
     * Joins stickers as type,id pairs separated by semicolons, so a 3D sticker 7 then a 2D sticker
     * 9 give "3D,7;2D,9". The trailing semicolon is cut, and with no stickers nothing is sent.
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

    @Override
    public void onShow() {
        mPublish.setVisibility(View.VISIBLE);
        mShareMessageBar.setVisibility(View.VISIBLE);
        mPublishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE frees the layout space of all three views; onShow makes the same three visible again.
     */
    @Override
    public void onHide() {
        mPublish.setVisibility(View.GONE);
        mShareMessageBar.setVisibility(View.GONE);
        mPublishLayout.setVisibility(View.GONE);
    }
}
