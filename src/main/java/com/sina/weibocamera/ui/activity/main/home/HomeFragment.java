/*
 * Hosts two child video lists in one container and shows one at a time: an attention list at index
 * 0 and a recommend list at index 1, switched by a two-tab bar. Tab selection runs through
 * changeTab, which swaps which child is shown, passes page start and end calls to the children and
 * posts the newly shown list's data on the event bus. A mask over the tabs stays up while logged
 * out; login events and a login-gated tap on the mask clear it. The fragment also drives
 * publishing: a PublishEvent combines the video and hands it to a publisher, and UploadEvent
 * updates feed a handler that moves the progress bar and status text.
 */
package com.sina.weibocamera.ui.activity.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.manager.publish.PublishDraftManager;
import com.sina.weibocamera.camerakit.manager.publish.PublishState;
import com.sina.weibocamera.camerakit.manager.publish.StoryPublisher;
import com.sina.weibocamera.camerakit.manager.publish.VideoPublisher;
import com.sina.weibocamera.camerakit.media.CameraKitCleaner;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.async.BackgroundTask;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.common.view.tab.TabLayout;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.TabClickEvent;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.widget.AnimatedProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    /**
     * Used as both tab positions and indexes into mFragments, so the tab order in initTab and the
     * add order in the constructor must match these values.
     */
    public static final int INDEX_ATTENTION = 0;
    public static final int INDEX_RECOMMEND = 1;
    @BindView(R.id.video_home_pager_tab)
    TabLayout mTabLayout;
    @BindView(R.id.publish_progress_layout)
    View mPublishLayout;
    @BindView(R.id.publish_progress_bar)
    AnimatedProgressBar mPublishProgress;
    @BindView(R.id.publish_text)
    TextView mPublishText;
    @BindView(R.id.pager_tab_mask)
    View mTabMask;

    /**
     * Filled in the constructor with the attention child at index 0 and the recommend child at
     * index 1; every lookup by mCurrentPage depends on that order.
     */
    private ArrayList<BaseVideoFragment> mFragments = new ArrayList<>();

    /**
     * changeTab reads this as the previous page before overwriting it, so it must always name the
     * child that is currently shown.
     */
    private int mCurrentPage = INDEX_RECOMMEND;//当前页，默认选中“推荐”tab
    public static boolean mNeedReset = true;

    private AttentionVideoFragment mAttentionVideoFragment;
    private RecommendVideoFragment mRecommendVideoFragment;

    /**
     * Both children are created here, before any view exists, so initView, changeTab and the page
     * callbacks can index mFragments right away.
     */
    public HomeFragment() {
        if (mAttentionVideoFragment == null) {
            mAttentionVideoFragment = new AttentionVideoFragment();
        }
        if (mRecommendVideoFragment == null) {
            mRecommendVideoFragment = new RecommendVideoFragment();
        }
        mFragments.clear();
        mFragments.add(mAttentionVideoFragment);
        mFragments.add(mRecommendVideoFragment);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initView(View view) {
        // Binding must come first, because everything below reads mTabLayout, mTabMask or the
        // publish views.
        ButterKnife.bind(this, view);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The isAdded checks keep a child from being added a second time when the view is rebuilt
        // while the children are still attached.
        if (!mAttentionVideoFragment.isAdded()) {
            transaction.add(R.id.home_container, mFragments.get(INDEX_ATTENTION));
        }
        if (!mRecommendVideoFragment.isAdded()) {
            transaction.add(R.id.home_container, mFragments.get(INDEX_RECOMMEND));
        }
        // Only the attention child is hidden, so the recommend child is what shows first, which
        // matches the default of mCurrentPage.
        transaction.hide(mFragments.get(INDEX_ATTENTION));
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
        // that this transaction can be lost on restore.
        transaction.commitAllowingStateLoss();

        initTab();
        EventBusUtils.registerSafely(this);

        // Tapping the mask resets the task queue and runs a login-gated action. If the login is
        // cancelled, the mask comes back; otherwise the callback hides it and moves to the
        // attention tab.
        mTabMask.setOnClickListener(v -> {
            TaskScheduler.getInstance().reset()
                    .enqueue(new LoginRequiredAction(mActivity) {
                        @Override
                        protected void onCancelled() {
                            mTabMask.setVisibility(View.VISIBLE);
                        }
                    })
                    .setCallback(() -> {
                        mTabMask.setVisibility(View.GONE);
                        TabLayout.Tab tab = mTabLayout.getTabAt(INDEX_ATTENTION);
                        if (tab != null) {
                            tab.select();
                        }
                        // If select() already fired onTabSelected, changeTab has set mCurrentPage
                        // to 0 and this check skips a second switch. It only runs when the
                        // selection did not report a change.
                        if (mCurrentPage != tab.getPosition()) {
                            changeTab(tab);
                        }
                    })
                    .dispatch();
        });
    }

    private void initTab() {
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.attention));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.recommend));
        // Assumes the first child of the tab layout is the LinearLayout strip that holds the tab
        // views. Dividers are drawn only between tabs, with 8dp of padding.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.tab_divider));
        linearLayout.setDividerPadding(DensityUtil.dpToPx(8.0F));
        // The recommend tab is selected before the listener below is attached, so this first
        // selection does not call changeTab, log analytics or start a page.
        switchRecommendTab();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a new selection switches pages; reselecting the current tab does nothing
                // here.
                changeTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops events from reaching a fragment whose views are gone. Removing
        // STATE_START ends the self-repeating progress poll, which would otherwise keep touching
        // unbound views.
        EventBusUtils.unregisterSafely(this);
        mUpdateProgressHandler.removeMessages(UploadEvent.STATE_START);
    }


    /**
     * Example: going from recommend to attention hides mFragments[1], shows mFragments[0], posts
     * the attention list's current data, ends the page on 1, starts it on 0 and logs the attention
     * event.
     */
    private void changeTab(TabLayout.Tab tab) {
        int previousPage = mCurrentPage;
        mCurrentPage = tab.getPosition();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(mFragments.get(previousPage));
        transaction.show(mFragments.get(mCurrentPage));
        transaction.commitAllowingStateLoss();
        EventBusUtils.postEvent(new HomeListItemChangedEvent(mFragments.get(mCurrentPage).getCurrentData()));
        mFragments.get(previousPage).onPageEnd();
        mFragments.get(mCurrentPage).onPageStart();
        // One of two analytics event ids is logged, depending on which tab is now shown.
        if (mCurrentPage == INDEX_RECOMMEND) {
            DataCollectionManager.onEvent("30000003", "882");
        } else {
            DataCollectionManager.onEvent("30000002", "884");
        }
    }

    /**
     * The guard needs a MainActivity host and a built view, since the players and mFragments are
     * reached through them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mActivity instanceof MainActivity && mViewIsCreated) {
            if (!hidden) {
                ((MainActivity) mActivity).getVideoPlayer(INDEX_ATTENTION).setNeedJumpPause(false);
                ((MainActivity) mActivity).getVideoPlayer(INDEX_RECOMMEND).setNeedJumpPause(false);
                // The recommend tab in list watch mode does not autoplay from here; any other case
                // autoplays unless comments were open.
                if ((mCurrentPage != INDEX_RECOMMEND || AppSettings.getVideoWatchMode() != SettingVideoModeActivity.LIST_MODE) ) {
                    // Coming back from comments only clears that flag and skips autoplay and the
                    // danmu button refresh.
                    if (((MainActivity) mActivity).isShowComment()) {
                        ((MainActivity) mActivity).setShowComment(false);
                    } else {
                        ((MainActivity) mActivity).getVideoPlayer(mCurrentPage).autoPlay();
                        mFragments.get(mCurrentPage).updateDanmuBtn();
                    }
                }

            } else {
                // If the fragment is hidden because comments are opening, the players are not
                // marked to pause.
                if (!((MainActivity) mActivity).isShowComment()) {
                    ((MainActivity) mActivity).getVideoPlayer(INDEX_ATTENTION).setNeedJumpPause(true);
                    ((MainActivity) mActivity).getVideoPlayer(INDEX_RECOMMEND).setNeedJumpPause(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // A successful login hides the mask and refreshes the attention list; any other login
        // state brings the mask back.
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            mTabMask.setVisibility(View.GONE);
            mFragments.get(INDEX_ATTENTION).onRefresh();
        } else {
            mTabMask.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabClickEvent event) {
        // A click on tab index 0 refreshes whichever child is currently shown; the size check
        // guards the lookup by mCurrentPage.
        if (event.index == 0 && mFragments.size() > 1) {
            mFragments.get(mCurrentPage).onRefresh();
        }
    }

    @Override
    public void onPageStart() {
        mFragments.get(mCurrentPage).onPageStart();
    }

    @Override
    public void onPageEnd() {
        mFragments.get(mCurrentPage).onPageEnd();
    }

    /**
     * Works as a poll. While STATE_START is active it re-posts itself every 100 ms and maps the
     * upload's PublishState.progress into the top half of the bar, because the bottom half belongs
     * to combining. For example, 40 becomes 50 + 40/2 = 70. arg1 carries the share type: 1 for a
     * story, 0 otherwise.
     */
    private SafeHandler mUpdateProgressHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case UploadEvent.STATE_START: {
                    mPublishLayout.setVisibility(View.VISIBLE);
                    int progress = (int) (50 + PublishState.progress / 2f);
                    mPublishProgress.animateProgress(progress, 200);
                    onPublishing(message.arg1);
                    // what and arg1 are copied into a new Message. Removing any pending
                    // STATE_START first keeps at most one poll queued.
                    Message msg = new Message();
                    msg.what = message.what;
                    msg.arg1 = message.arg1;
                    mUpdateProgressHandler.removeMessages(UploadEvent.STATE_START);
                    mUpdateProgressHandler.sendMessageDelayed(msg, 100);
                }
                break;
                case UploadEvent.STATE_SUCCESS: {
                    // On success the draft is cleared, polling stops, the bar fills to 100 and the
                    // layout hides after 3 seconds.
                    PublishDraftManager.getInstance().setDraft(null);
                    mUpdateProgressHandler.removeMessages(UploadEvent.STATE_START);
                    mPublishProgress.animateProgress(100, 100);
                    onPublishSuccess(message.arg1);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                }
                break;
                // Failure clears the draft and stops polling like success, but leaves the bar
                // where it was.
                case UploadEvent.STATE_FAILED: {
                    PublishDraftManager.getInstance().setDraft(null);
                    mUpdateProgressHandler.removeMessages(UploadEvent.STATE_START);
                    onPublishFailed(message.arg1);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                }
                break;
            }
            return true;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadEvent event) {
        Message msg = new Message();
        // The 1/0 story flag lines up with the shareType values that onPublishing and the other
        // text setters check.
        msg.arg1 = event.isStory ? 1 : 0;
        msg.what = event.state;
        mUpdateProgressHandler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PublishEvent event) {
        // The watermark setting is saved and switched off while combining. Both the success path
        // and the error path restore it.
        final boolean watermarkEnabled = AppSettings.isWatermarkEnabled();
        AppSettings.setWatermarkEnabled(false);
        // If the draft is marked reversed, the reversed file is used as the source.
        String srcPath = event.videoDraft.isReverse ? event.videoDraft.videoReversePath : event.videoDraft.videoPath;
        // doOnSubscribe starts the first half of the progress display as soon as combining is
        // subscribed. Results and errors are then handled on the main thread, because they touch
        // views.
        CameraKitCleaner.getInstance().combineVideo(srcPath,
                event.sequences,
                event.filters,
                event.videoDraft.musicPath,
                event.videoDraft.isKeepVoice,
                event.watermarks)
                .doOnSubscribe(subscription -> startCombineProgress(event))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dstPath -> {
                    // A missing output file counts as failure. With a file present, shareType 0
                    // goes to the video publisher, 1 to the story publisher, and any other value
                    // just clears the draft.
                    if (FileUtils.exists(dstPath)) {
                        // The new file is scanned so it shows up in the device's media listings.
                        ListUtils.scanFile(BaseApplication.instance, dstPath);
                        if (event.videoDraft.shareType == 0) {
                            VideoPublisher.getInstance().publish(dstPath, event, mActivity);
                        } else if (1 == event.videoDraft.shareType) {
                            StoryPublisher.getInstance().publish(dstPath, event, mActivity);
                        } else {
                            PublishDraftManager.getInstance().setDraft(null);
                        }
                    } else {
                        PublishDraftManager.getInstance().setDraft(null);
                        onPublishFailed(event.videoDraft.shareType);
                        mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                        if (mActivity != null) {
                            // Save draft only shows a toast and logs an analytics event with the
                            // current draft count, taken off the main thread. Retry calls onEvent
                            // again with the same event, which runs the whole combine from the
                            // start.
                            CommonDialog.builder(mActivity)
                                    .setMessage(R.string.video_combine_failed, Gravity.CENTER)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.save_publish_draft, (dialog, which) -> {
                                        dialog.dismiss();
                                        ToastUtils.showToast(R.string.had_saved_draft);
                                        new BackgroundTask() {
                                            @Override
                                            protected void doInBackground() {
                                                Map<String, String> params = new ArrayMap<>();
                                                params.put("entry", "publish");
                                                params.put("count", String.valueOf(VideoDraftStore.countDrafts()));
                                                DataCollectionManager.onEventWithParams("30000013", "1157", params);
                                            }
                                        }.execute();
                                    })
                                    .setNegativeButton(R.string.retry_publish, (dialog, which) -> {
                                        dialog.dismiss();
                                        onEvent(event);
                                    })
                                    .create().show();
                        }
                    }
                    AppSettings.setWatermarkEnabled(watermarkEnabled);
                }, e -> {
                    // The error path repeats the missing-file handling: clear the draft, show
                    // failure text, hide the layout after 3 seconds and offer save or retry.
                    PublishDraftManager.getInstance().setDraft(null);
                    onPublishFailed(event.videoDraft.shareType);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                    if (mActivity != null) {
                        CommonDialog.builder(mActivity)
                                .setMessage(R.string.video_combine_failed, Gravity.CENTER)
                                .setCancelable(false)
                                .setPositiveButton(R.string.save_publish_draft, (dialog, which) -> {
                                    dialog.dismiss();
                                    ToastUtils.showToast(R.string.had_saved_draft);
                                    new BackgroundTask() {
                                        @Override
                                        protected void doInBackground() {
                                            Map<String, String> params = new ArrayMap<>();
                                            params.put("entry", "publish");
                                            params.put("count", String.valueOf(VideoDraftStore.countDrafts()));
                                            DataCollectionManager.onEventWithParams("30000013", "1157", params);
                                        }
                                    }.execute();
                                })
                                .setNegativeButton(R.string.retry_publish, (dialog, which) -> {
                                    dialog.dismiss();
                                    onEvent(event);
                                })
                                .create().show();
                    }
                    AppSettings.setWatermarkEnabled(watermarkEnabled);
                });

    }

    /**
     * Combining reports no progress, so the bar is animated to 50 over 10 seconds. The upload
     * handler takes over from 50. The draft is kept in PublishDraftManager until success or
     * failure clears it.
     */
    private void startCombineProgress(PublishEvent event) {
        PublishDraftManager.getInstance().setDraft(event.videoDraft);
        mPublishLayout.setVisibility(View.VISIBLE);
        mPublishProgress.animateProgress(50, 10 * 1000);
        onPublishing(event.videoDraft.shareType);
    }

    /**
     * A shareType other than 0 or 1 leaves the status text unchanged; the same holds for the
     * success and failure setters below.
     */
    private void onPublishing(int shareType) {
        if (1 == shareType) {
            mPublishText.setText(R.string.story_publishing);
        } else if (shareType == 0) {
            mPublishText.setText(R.string.weibo_publishing);
        }
    }

    private void onPublishSuccess(int shareType) {
        if (1 == shareType) {
            mPublishText.setText(R.string.story_publish_success);
        } else if (shareType == 0) {
            mPublishText.setText(R.string.weibo_publish_success);
        }
    }

    private void onPublishFailed(int shareType) {
        if (1 == shareType) {
            mPublishText.setText(R.string.story_publish_failed);
        } else if (shareType == 0) {
            mPublishText.setText(R.string.weibo_publish_failed);
        }
    }

    public boolean isRecommendTab() {
        return mCurrentPage == INDEX_RECOMMEND;
    }

    /**
     * The null check covers calls made before the view is bound. Once the listener is attached,
     * selecting the tab goes through changeTab. In list watch mode a null item is posted, so
     * listeners see that no list item is current.
     */
    public void switchRecommendTab() {
        if (mTabLayout != null) {
            TabLayout.Tab tab = mTabLayout.getTabAt(INDEX_RECOMMEND);
            if (tab != null) {
                tab.select();
            }
            if (!UserSession.isLoggedIn()) {
                mTabMask.setVisibility(View.VISIBLE);
            }else{ mTabMask.setVisibility(View.GONE);}
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.LIST_MODE) {
                EventBusUtils.postEvent(new HomeListItemChangedEvent(null));
            }

        }
    }

    /**
     * Both children are removed before state is saved, so the fragment manager does not restore
     * copies of them. initView adds the instances made in the constructor again, because isAdded
     * is then false.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mRecommendVideoFragment != null) {
            transaction.remove(mRecommendVideoFragment);
        }
        if (mAttentionVideoFragment != null) {
            transaction.remove(mAttentionVideoFragment);
        }
        transaction.commitAllowingStateLoss();
        super.onSaveInstanceState(outState);

    }

}
