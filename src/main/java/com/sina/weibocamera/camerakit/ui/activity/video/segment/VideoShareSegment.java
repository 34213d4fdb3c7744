/*
 * Presents the video editor's share bar. When WeChat or QQ is installed, the share button opens an
 * overlay of share targets. Each target merges the edited clip into one file, using its filters,
 * music, voice setting and effects, and then points the user to the chosen app. While the overlay
 * is open, the segment playback is paused and model.locked is set; every path that closes the
 * overlay clears the flag and resumes playback. The toolbar, panel and clip source come in through
 * setters and must be set before the overlay is used, since the handlers use them without null
 * checks.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.app.Dialog;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.media.CameraKitCleaner;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.EffectsProvider;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentListener;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentPlayback;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.QqShareManager;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.dialog.CommonDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShareSegment extends BasePresenter2<VideoSegmentModel> {

    /**
     * Entry button; it gets the disabled image and no click handler when neither WeChat nor QQ is
     * installed.
     */
    @BindView(R.id.share_view)
    ImageView mShareView;

    @BindView(R.id.weixin)
    TextView mWeixin;
    @BindView(R.id.friend)
    TextView mFriend;
    @BindView(R.id.qzone)
    TextView mQzone;
    @BindView(R.id.qq)
    TextView mQq;
    @BindView(R.id.cancel)
    ImageView mCancel;

    @BindView(R.id.share_layout)
    LinearLayout mShareLayout;

    /**
     * Injected collaborators: toolbar is told onStopped/onPlayed around a merge, panel is paused
     * while the overlay is open, and clipSource supplies the effect list for the merge.
     */
    private SegmentListener toolbar;
    private SegmentPlayback panel;
    private EffectsProvider clipSource;

    public VideoShareSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);

        // Binds the @BindView fields from the activity's views; must run before initShareButton,
        // which reads mShareView.
        ButterKnife.bind(this, activity);

        initShareButton();
    }

    private void initShareButton() {
        // The installed check runs once at construction, so an app installed later is not seen
        // until the segment is rebuilt.
        if (!WeChatShareManager.getInstance().isWeChatInstalled() && !QqShareManager.isQqInstalled()) {
            mShareView.setImageResource(R.drawable.posted_bar_button_share_disabled);
        } else {
            mShareView.setOnClickListener(v -> {

                // Reports the tap to the behavior reporter and the analytics event before the
                // overlay opens.
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.param = "";
                actionInfo.type = "edit_share";
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.id = "";
                itemInfo.source = "";
                BehaviorReporter.sendReport(actionInfo, itemInfo);
                DataCollectionManager.onEvent("30000013", "888");

                showShareLayout();
            });

        }
    }

    public void setToolbar(SegmentListener toolbar) {
        this.toolbar = toolbar;
    }

    public void setPanel(SegmentPlayback panel) {
        this.panel = panel;
    }

    public void setClipSource(EffectsProvider clipSource) {
        this.clipSource = clipSource;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops the merge callbacks, which touch the progress dialog, the player and the
        // toolbar, from running after destruction.
        if (combineSubscription != null && !combineSubscription.isDisposed()) {
            combineSubscription.dispose();
            combineSubscription = null;
        }
    }

    /**
     * Each of the four targets runs combineAndShare with its code (2 WeChat, 3 moments, 4 QQ, 5
     * Qzone), then hides the overlay, unlocks, resumes the panel and reports sticker use. A
     * background tap or cancel only hides, unlocks and resumes. A target button is shown only when
     * the matching app is installed.
     */
    private void showShareLayout() {
        mShareLayout.setVisibility(View.VISIBLE);
        mShareLayout.setOnClickListener(v -> {
            mShareLayout.setVisibility(View.GONE);
            model.locked = false;
            panel.resume();
        });
        // model.locked stays true from here until one of the closing handlers clears it.
        panel.pause();
        model.locked = true;

        if (WeChatShareManager.getInstance().isWeChatInstalled()) {
            mWeixin.setVisibility(View.VISIBLE);
            mWeixin.setOnClickListener(v -> {
                //share
                combineAndShare(2);
                mShareLayout.setVisibility(View.GONE);
                model.locked = false;
                panel.resume();

                recordStickerUsage();
            });

            mFriend.setVisibility(View.VISIBLE);
            mFriend.setOnClickListener(v -> {
                combineAndShare(3);
                mShareLayout.setVisibility(View.GONE);
                model.locked = false;
                panel.resume();

                recordStickerUsage();
            });
        }

        if (QqShareManager.isQqInstalled()) {
            mQq.setVisibility(View.VISIBLE);
            mQq.setOnClickListener(v -> {
                combineAndShare(4);
                mShareLayout.setVisibility(View.GONE);
                model.locked = false;
                panel.resume();

                recordStickerUsage();
            });
            mQzone.setVisibility(View.VISIBLE);
            mQzone.setOnClickListener(v -> {
                combineAndShare(5);
                mShareLayout.setVisibility(View.GONE);
                model.locked = false;
                panel.resume();

                recordStickerUsage();
            });
        }

        mCancel.setVisibility(View.VISIBLE);
        mCancel.setOnClickListener(v -> {
            mShareLayout.setVisibility(View.GONE);
            model.locked = false;
            panel.resume();
        });
    }


    /**
     * Only the most recent merge is kept here, and only that one is disposed in onDestroy.
     */
    private Disposable combineSubscription;

    /**
     * Pauses the player and tells the toolbar it stopped, then merges. Both the success path and
     * the error path dismiss the progress dialog, resume the player and call toolbar.onPlayed, so
     * playback restarts whatever the outcome.
     */
    private void combineAndShare(int shareType) {

        model.player.pause();
        toolbar.onStopped();

        // The inputs are read now, so edits made while the merge runs are not included.
        String path = model.player.getSource().getPath();
        List filters = model.player.getUsedFilters();
        String music = model.getMusicPath();
        boolean keepVoice = model.isKeepVoice();
        List effects = clipSource.getEffectList();

        final long startTime = System.currentTimeMillis();

        // The progress dialog opens on subscription; observeOn delivers the result and error
        // callbacks on the main thread because they touch views and toasts.
        combineSubscription = CameraKitCleaner.getInstance().combineVideo(path, model.player.getSequences(), filters, music, keepVoice, effects).doOnSubscribe(s -> activity.showProgressDialog(R.string.combining)).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) result
                -> {
            activity.dismissProgressDialog();
            // A result path that does not exist on disk counts as a failure and gets the same
            // toast as an error.
            if (FileUtils.exists(result)) {

                ListUtils.scanFile(BaseApplication.instance, result);
                // Each code logs the same event with a one-entry map naming the target; a code
                // outside 2–5 logs nothing and shows no notice.
                if (shareType == 2) {
                    showShareNotice(2);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("wechat", "1");
                    DataCollectionManager.onEventWithParams("30000013", "890", map);

                } else if (shareType == 3) {
                    showShareNotice(3);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("wechatmoment", "1");
                    DataCollectionManager.onEventWithParams("30000013", "890", map);

                } else if (shareType == 4) {
                    showShareNotice(4);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("qq", "1");
                    DataCollectionManager.onEventWithParams("30000013", "890", map);

                } else if (shareType == 5) {
                    showShareNotice(5);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("qqzone", "1");
                    DataCollectionManager.onEventWithParams("30000013", "890", map);
                }

                // Milliseconds from the merge request to the result; for example, a start at 1000
                // and a finish at 4500 give a consume of 3500.
                long consumet = System.currentTimeMillis() - startTime;

                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("consume", consumet + "");
                // mute is yes when the original voice is dropped; music is added only when a track
                // is chosen.
                params.put("mute", model.isKeepVoice() ? "no" : "yes");
                if (model.getMusic() != null) {
                    params.put("music", model.getMusic().id);
                }
                // Beauty levels get a level_ prefix; for example, a white level of 3 is sent as
                // level_3.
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
            toolbar.onPlayed();
        }, throwable -> {
            activity.dismissProgressDialog();
            ToastUtils.showToast(R.string.video_combine_failed);

            model.player.resume();
            toolbar.onPlayed();
        });
    }

    /**
     * Shows a notice with a button that opens the target app. Codes 2 and 3 use WeChat strings and
     * open WeChat; codes 4 and 5 use QQ strings and open QQ. Any other code leaves both texts
     * empty, and the button only dismisses.
     */
    private void showShareNotice(int shareId) {
        View view = LayoutUtils.inflate4(activity, R.layout.dialog_share_notice);

        TextView share_tips = (TextView) view.findViewById(R.id.share_tips);
        TextView share_action = (TextView) view.findViewById(R.id.share_action);
        String share_tips_text = "";
        String share_action_text = "";
        switch (shareId) {
            case 2:
                //weixin
                share_tips_text = activity.getString(R.string.share_local_video_tips, activity.getString(R.string.share_weixin));
                share_action_text = activity.getString(R.string.share_action_text, activity.getString(R.string.share_weixin));
                break;
            case 3:
                //wxfriends
                share_tips_text = activity.getString(R.string.share_local_video_tips, activity.getString(R.string.share_pyq));
                share_action_text = activity.getString(R.string.share_action_text, activity.getString(R.string.share_pyq));
                break;
            case 4:
                //qq
                share_tips_text = activity.getString(R.string.share_local_video_tips, activity.getString(R.string.share_qq));
                share_action_text = activity.getString(R.string.share_action_text, activity.getString(R.string.share_qq));
                break;
            case 5:
                //qzone
                share_tips_text = activity.getString(R.string.share_local_video_tips, activity.getString(R.string.share_qq_zone));
                share_action_text = activity.getString(R.string.share_action_text, activity.getString(R.string.share_qq_zone));
        }

        share_tips.setText(share_tips_text);
        share_action.setText(share_action_text);

        Dialog dialog = CommonDialog.builder(activity).setCustomView(view).create();
        share_action.setOnClickListener(v -> {
            switch (shareId) {
                case 2:
                case 3:
                    WeChatShareManager.getInstance().getApi().openWXApp();
                    dialog.dismiss();
                    break;
                case 4:
                case 5:
                    QqShareManager.getInstance().openQq(activity);
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        });
        dialog.show();
    }

    /**
     * Reports stickers from model.listeners as type,id entries joined by semicolons; for example,
     * a 3D sticker 12 and a 2D sticker 7 give 3D,12;2D,7. An empty list sends no report.
     */
    private void recordStickerUsage(){

        StringBuilder stringBuilder = new StringBuilder();
        for (CameraActivity.StickerInfo stickerInfo : model.listeners) {
            if(stickerInfo.is3d) {
                stringBuilder.append("3D,").append(stickerInfo.stickerId);
            }else{
                stringBuilder.append("2D,").append(stickerInfo.stickerId);
            }
            stringBuilder.append(";");
        }

        // Removes the trailing semicolon that the loop appends after each entry.
        if (stringBuilder.toString().length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.toString().length() - 1);
        }
        if(!TextUtils.isEmpty(stringBuilder.toString())) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.param = stringBuilder.toString();
            actionInfo.type = "sticker_use";
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = "";
            itemInfo.source = "";
            BehaviorReporter.sendReport(actionInfo, itemInfo);
        }
    }


}
