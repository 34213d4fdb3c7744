/*
 * Hosts the home screen's two video pages, attention at index 0 and recommend at index 1, as child
 * fragments in one container, and switches them by hiding one and showing the other when a tab is
 * selected. While no user is logged in a mask view is shown, and tapping it opens a login dialog
 * whose success selects the attention tab; LoginEvent also updates the mask. A publish bar tracks
 * posting: PublishEvent starts video combining, which fills the bar to 50, and UploadEvent states
 * then drive a self-repeating handler message for the second half and the result text. EventBus
 * registration spans initView to onDestroyView.
 */
package com.sina.weibocamera.ui.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.video.VideoCombiner;
import com.sina.weibocamera.camerakit.manager.publish.PublishProgress;
import com.sina.weibocamera.camerakit.manager.publish.ShareManager;
import com.sina.weibocamera.camerakit.manager.publish.WeiboPublisher;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.util.DelayedMessageHandler;
import com.sina.weibocamera.common.util.DanmuSettings;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusHelper;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.StringUtil;
import com.sina.weibocamera.common.util.TabLayoutUtil;
import com.sina.weibocamera.common.manager.CommentConfirmDialogListener;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserManager;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.sina.weibocamera.common.view.dialog.CommentDialog;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.widget.AnimatedProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

public class HomeFragment extends BaseFragment {
    /**
     * Page indices; they match both the order of mFragments and the order the tabs are added in
     * initTab.
     */
    public static final int INDEX_ATTENTION   = 0;
    public static final int INDEX_RECOMMEND   = 1;
    public static boolean mNeedReset = true;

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
     * Pages indexed by tab position, so mCurrentPage and tab.getPosition() index this list
     * directly.
     */
    public ArrayList<BaseVideoFragment> mFragments = new ArrayList<>();
    private AttentionVideoFragment mAttentionVideoFragment;
    private RecommendVideoFragment mRecommendVideoFragment;

    /**
     * Starts at 1, the recommend page, which matches initView hiding page 0 and switchRecommendTab
     * selecting tab 1.
     */
    private int mCurrentPage = 1;

    /**
     * Both pages are created here so mFragments holds two entries before any view exists, since
     * refreshData, onPageStart and onPageEnd index it without checks.
     */
    public HomeFragment() {
        if (mAttentionVideoFragment == null) {
            mAttentionVideoFragment = new AttentionVideoFragment();
        }
        if (mRecommendVideoFragment == null) {
            mRecommendVideoFragment = new RecommendVideoFragment();
        }
        this.mFragments.clear();
        this.mFragments.add(mAttentionVideoFragment);
        this.mFragments.add(mRecommendVideoFragment);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initView(View contentView) {
        ButterKnife.bind(this, contentView);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Pages are added only if not already attached, so running initView again on a recreated
        // view does not add a fragment twice.
        if (!mAttentionVideoFragment.isAdded()) {
            transaction.add(R.id.home_container, mFragments.get(0));
        }
        if (!mRecommendVideoFragment.isAdded()) {
            transaction.add(R.id.home_container, mFragments.get(1));
        }
        // Page 0 is hidden so the recommend page starts visible, in line with mCurrentPage = 1.
        transaction.hide(mFragments.get(0));
        transaction.commitAllowingStateLoss();

        initTab();
        EventBusHelper.register(this);
        // The mask takes taps while the user is logged out and asks for login instead of letting
        // the tabs be used.
        mTabMask.setOnClickListener(l -> {
            CommentDialog dialog = new CommentDialog((Activity)mContext);
            dialog.setLoginCallback(new CommentConfirmDialogListener.LoginCallback(){

                @Override
                public void onLoginSuccess() {
                    dialog.hide();
                    mTabMask.setVisibility(View.GONE);
                    TabLayout.Tab tab = mTabLayout.getTabAt(0);
                    if(tab != null) {
                        tab.select();
                    }
                    // tab.select() usually reaches changeTab through the tab listener, which sets
                    // mCurrentPage to 0, so this check keeps the page from being switched twice.
                    if (mCurrentPage != tab.getPosition()) {
                        changeTab(tab);
                    }
                }

                @Override
                public void onLoginCancel() {
                    // Cancel and failure both leave the mask up, so the next tap opens the dialog
                    // again.
                    dialog.hide();
                    mTabMask.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoginFailed() {
                    dialog.hide();
                    mTabMask.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        });
    }

    private void initTab() {
        // Tabs are added in page order so a tab's position equals its index in mFragments.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.attention));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.recommend));
        TabLayoutUtil.styleTabs(mTabLayout);
        // TabLayout's first child is its inner strip of tab views, a LinearLayout, which is what
        // takes the divider settings.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.tab_divider));
        linearLayout.setDividerPadding(DensityUtil.dp2px(8.0F));
        // This runs before the selection listener is added, so selecting tab 1 here does not call
        // changeTab; initView has already shown page 1.
        switchRecommendTab();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
        EventBusHelper.unregister(this);
        // Drops any queued repeat of the what=1 progress message so the loop stops touching the
        // publish views once they are gone.
        mUpdateProgressHandler.removeMessages(1);
    }


    /**
     * Refreshes only the visible page; the hidden one keeps its data.
     */
    public void refreshData(){
        mFragments.get(mCurrentPage).onRefresh();
    }

    /**
     * Hides the old page and shows the new one in one transaction, posts the new page's current
     * Feed in a HomeListItemChangedEvent, then ends the old page before starting the new.
     */
    private void changeTab(TabLayout.Tab tab) {
        int lastPage = mCurrentPage;
        mCurrentPage = tab.getPosition();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(mFragments.get(lastPage));
        transaction.show(mFragments.get(mCurrentPage));
        transaction.commitAllowingStateLoss();
        EventBusHelper.post(new HomeListItemChangedEvent(mFragments.get(mCurrentPage).getCurrentData()));
        mFragments.get(lastPage).onPageEnd();
        mFragments.get(mCurrentPage).onPageStart();

        // Page 1 (recommend) and page 0 (attention) log different statistics events.
        if(mCurrentPage == 1) {
            StatisticsManager.onEvent("30000003", "882");
        } else {
            StatisticsManager.onEvent("30000002", "884");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pausing and resuming go through MainActivity's players, and the page views must exist,
        // so nothing runs otherwise.
        if (!(mActivity instanceof MainActivity) || !mViewIsCreated) return;

        if (!hidden) {
            // On show, page 0 always resumes its player; page 1 resumes only when getDanmuState()
            // is not 0, and in that case the danmu button is refreshed too.
            if (mCurrentPage != 1 || DanmuSettings.getDanmuState() != 0) {
                ((MainActivity)mActivity).getVideoPlayer(mCurrentPage).resume();
                mFragments.get(mCurrentPage).updateDanmuBtn();
            }
        } else {
            // 暂停播放
            ((MainActivity)mActivity).getVideoPlayer(0).pause();
            ((MainActivity)mActivity).getVideoPlayer(1).pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event){
        // Any state other than LOGIN_SUCCEED shows the mask again; success hides it and reloads
        // the attention page, index 0.
        if (event.state == LoginEvent.LoginState.LOGIN_SUCCEED) {
            mTabMask.setVisibility(View.GONE);
            mFragments.get(0).onRefresh();
        } else {
            mTabMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStart() {
        // Forwards only to the visible page; the hidden page gets no start or end call.
        mFragments.get(mCurrentPage).onPageStart();
    }

    @Override
    public void onPageEnd() {
        mFragments.get(mCurrentPage).onPageEnd();
    }

    /**
     * Drives the publish bar from messages: what 1 is upload in progress, 2 success and 3 failure,
     * with arg1 carrying the share type (1 or 6) that selects the text.
     */
    private DelayedMessageHandler mUpdateProgressHandler = new DelayedMessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Case 1 reposts itself every 100 ms with the same what and arg1, so the bar keeps
                // following PublishProgress.progress until a 2 or 3 message or onDestroyView
                // removes it.
                case 1:
                    CameraApplication.isPublishing = true;
                    mPublishLayout.setVisibility(View.VISIBLE);
                    // upload progress fills the second half of the bar
                    int progress = (int) (50 + PublishProgress.progress / 2f);
                    // Example: PublishProgress.progress 41 gives (int)(50 + 20.5) = 70.
                    mPublishProgress.animateTo(progress, 200);
                    onPublishing(msg.arg1);
                    // A fresh Message is built because the one being handled goes back to the
                    // Looper's pool once handleMessage returns and cannot be sent again.
                    Message message = new Message();
                    message.what = msg.what;
                    message.arg1 = msg.arg1;
                    // Removing pending what=1 messages first keeps at most one repeat queued, even
                    // when UploadEvents arrive while a repeat is pending.
                    mUpdateProgressHandler.removeMessages(1);
                    mUpdateProgressHandler.sendMessageDelayed(message, 100);
                    break;
                case 2:
                    CameraApplication.isPublishing = false;
                    // Success ends the repeat loop, fills the bar to 100 in 100 ms and hides the
                    // layout 3 s later; failure does the same without filling the bar.
                    mUpdateProgressHandler.removeMessages(1);
                    mPublishProgress.animateTo(100, 100);
                    onPublishSuccess(msg.arg1);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                    break;
                case 3:
                    CameraApplication.isPublishing = false;
                    mUpdateProgressHandler.removeMessages(1);
                    onPublishFailed(msg.arg1);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                    break;
            }
            return true;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadEvent event) {
        Message message = new Message();
        // Story uploads map to share type 6 and others to 1, the values the text helpers check;
        // what takes the upload state, and only 1, 2 and 3 are handled.
        message.arg1 = event.isStory ? 6 : 1;
        message.what = event.state;
        mUpdateProgressHandler.sendMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublishEvent event) {
        // The danmu setting is turned off while combining and the saved value is restored on both
        // the success and the error path.
        final boolean danmuOpen = DanmuSettings.isDanmuOpen();
        DanmuSettings.setDanmuOpen(false);
        VideoCombiner.getInstance().combine(
                event.videoPath, event.sequences, event.filters, event.audioPath,
                event.keepSourceAudio, event.watermarks)
                .doOnSubscribe((Subscription subscription) -> {
                    // The progress UI starts as soon as the combine is subscribed, before any
                    // result arrives.
                    startCombineProgress(event);
                })
                .b(AndroidSchedulers.mainThread())
                .subscribe((String path) -> {
                    // An empty or null path counts as a failed combine and gets the same failure
                    // text, delayed hide and retry dialog as an error.
                    if (StringUtil.isNotEmpty(path)) {
                        ListUtils.addVideo(BaseApplication.sContext, path);
                        // Type 1 is handed to WeiboPublisher and type 6 to ShareManager; any other
                        // type only clears isPublishing and leaves the bar as it is.
                        if (1 == event.shareType) {
                            WeiboPublisher.getInstance().publish(path, event, getActivity());
                        } else if (6 == event.shareType) {
                            ShareManager.getInstance().publish(path, event, getActivity());
                        } else {
                            CameraApplication.isPublishing = false;
                        }
                    } else {
                        CameraApplication.isPublishing = false;
                        onPublishFailed(event.shareType);
                        mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                        AlertDialogBuilder.with(getActivity())
                                .setMessage(R.string.video_combine_failed, Gravity.CENTER).setCancelable(false)
                                .setNegativeButton(R.string.cancel_publish).setPositiveButton(R.string.retry_publish, (dialog, which) -> {
                                    dialog.dismiss();
                                    // Retry calls onEvent again with the same event, which repeats
                                    // the whole combine and saves the danmu setting again, now
                                    // false.
                                    onEvent(event);
                                }).build().show();
                    }
                    DanmuSettings.setDanmuOpen(danmuOpen);
                }, throwable -> {
                    CameraApplication.isPublishing = false;
                    onPublishFailed(event.shareType);
                    mPublishLayout.postDelayed(() -> mPublishLayout.setVisibility(View.GONE), 3000);
                    AlertDialogBuilder.with(getActivity())
                            .setMessage(R.string.video_combine_failed, Gravity.CENTER).setCancelable(false)
                            .setNegativeButton(R.string.cancel_publish).setPositiveButton(R.string.retry_publish, (dialog, which) -> {
                                dialog.dismiss();
                                onEvent(event);
                            }).build().show();
                    DanmuSettings.setDanmuOpen(danmuOpen);
                });
    }

    /**
     * Combining fills the first half of the bar, animating to 50 over 10 s; the upload handler
     * continues from 50 to 100.
     */
    private void startCombineProgress(PublishEvent event) {
        CameraApplication.isPublishing = true;
        mPublishLayout.setVisibility(View.VISIBLE);
        mPublishProgress.animateTo(50, 10000);
        onPublishing(event.shareType);
    }

    /**
     * Only share types 6 and 1 set text, here and in onPublishSuccess and onPublishFailed; any
     * other type leaves the previous text.
     */
    private void onPublishing(int shareType) {
        if (6 == shareType) {
            mPublishText.setText(R.string.story_publishing);
        } else if (1 == shareType) {
            mPublishText.setText(R.string.weibo_publishing);
        }
    }

    private void onPublishSuccess(int shareType) {
        if (6 == shareType) {
            mPublishText.setText(R.string.story_publish_success);
        } else if (1 == shareType) {
            mPublishText.setText(R.string.weibo_publish_success);
        }
    }

    private void onPublishFailed(int shareType) {
        if (6 == shareType) {
            mPublishText.setText(R.string.story_publish_failed);
        } else if (1 == shareType) {
            mPublishText.setText(R.string.weibo_publish_failed);
        }
    }

    /**
     * 0 for attention or 1 for recommend.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void switchRecommendTab() {
        // Does nothing until views are bound, since mTabLayout is null before initView.
        if(mTabLayout == null) {
            return;
        }
        // Once the listener from initTab is in place, selecting tab 1 here runs changeTab if
        // another tab was selected.
        TabLayout.Tab tab = mTabLayout.getTabAt(1);
        if(tab != null) {
            tab.select();
        }
        if(!UserManager.isLogin()){
            mTabMask.setVisibility(View.VISIBLE);
        } else {
            mTabMask.setVisibility(View.GONE);
        }
        // With danmu state 0, posts a HomeListItemChangedEvent carrying no Feed.
        if(DanmuSettings.getDanmuState() == 0) {
            EventBusHelper.post(new HomeListItemChangedEvent(null));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onSaveInstanceState removes both pages. When the view is kept (a return to the screen),
        // they are added again here, with only the current page shown.
        if (!mAttentionVideoFragment.isAdded() && !mRecommendVideoFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.home_container, mFragments.get(0));
            transaction.add(R.id.home_container, mFragments.get(1));
            // Hides the page that is not current: mCurrentPage 0 hides page 1, any other value
            // hides page 0.
            transaction.hide(mFragments.get(mCurrentPage == 0 ? 1 : 0));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both pages are removed in one transaction, committed with state loss allowed because
        // state saving is already under way, and before super saves the fragment's state.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(mRecommendVideoFragment != null) {
            transaction.remove(mRecommendVideoFragment);
        }
        if(mAttentionVideoFragment != null) {
            transaction.remove(mAttentionVideoFragment);
        }
        transaction.commitAllowingStateLoss();
        super.onSaveInstanceState(outState);
    }
}
