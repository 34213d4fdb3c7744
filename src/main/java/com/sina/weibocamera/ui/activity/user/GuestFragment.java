/*
 * Shows another user's profile on top of BaseUserFragment's image and video lists, adding a
 * toolbar title, a follow toggle and an overflow menu for unfollowing, opening the user's page and
 * blocking or unblocking. The user comes from the fragment arguments under UserActivity.KEY_USER
 * through getUser, or later from setUser, which resets the lists and arms a single refresh that
 * refresh() then runs. Follow, block and unblock each run behind a LoginRequiredAction dispatched
 * by TaskScheduler. They then call the API on an io thread and update mUser and the follow button
 * on the main thread inside a Subscriber, and follow-state changes are posted as a FollowEvent.
 */
package com.sina.weibocamera.ui.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.sina.weibo.sdk.web.WeiboPageUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.config.WeiboSdkHelper;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.view.dialog.BottomSheetDialog;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.event.FollowEvent;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuestFragment extends BaseUserFragment {

    /**
     * When true, the content view gets top padding equal to the status bar height; it is set by
     * setPaddingTop or by getUser when the arguments carry a User.
     */
    private boolean mPaddingTop = false;

    /**
     * One-shot refresh flag: it starts true, setUser sets it again when the user changes, and
     * refresh clears it before loading, so repeated refresh calls load only once per user.
     */
    private boolean mShouldRefresh = true;

    public GuestFragment() {
        // Page id that follow() passes to DataCollectionManager.onEvent.
        mPageId = "30000007";
    }

    /**
     * Padding is applied here only if the content view already exists; otherwise initView applies
     * it later from the stored flag.
     */
    public void setPaddingTop(boolean paddingTop) {
        this.mPaddingTop = paddingTop;
        if (mPaddingTop && mContentView != null) {
            mContentView.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
        }
    }

    public void setUser(User user) {
        // Nothing happens when the new user equals the current one, so handing over the same user
        // keeps the lists and scroll position.
        if (!this.mUser.equals(user)) {
            mScrollableLayout.scrollTo(0, 0);
            this.mUser = user;
            updateHeaderView();
            calculateHeaderHeight();
            // Both adapters are emptied and the first-load flags are set so the next load treats
            // the lists as fresh; the actual load waits for refresh(), which mShouldRefresh now
            // allows.
            mImageAdapter.clear();
            mVideoAdapter.clear();
            mFirstGetImage = true;
            mFirstGetVideo = true;
            mShouldRefresh = true;
        }
    }

    public void refresh() {
        // The flag is cleared before onRefresh so a second call during the load does not start
        // another one.
        if (mShouldRefresh) {
            mShouldRefresh = false;
            onRefresh();
        }
    }

    @Override
    protected User getUser() {
        // Falls back to an empty User when there are no arguments or the stored value is not a
        // User; a real User also turns on status-bar padding, as when UserActivity launches this
        // fragment.
        User user = new User();
        Bundle args = getArguments();
        if (args != null) {
            Serializable s = args.getSerializable(UserActivity.KEY_USER);
            if (s instanceof User) {
                user = (User) s;
                mPaddingTop = true;
            }
        }
        return user;
    }

    @Override
    public void initView(View view) {
        // Padding is set before super.initView; the explicit zero padding clears any padding left
        // on the view when the flag is off.
        if (mPaddingTop) {
            view.setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
        }else {
            view.setPadding(0, 0, 0, 0);
        }

        super.initView(view);

        if (mUser != null) {
            mToolbarTitle.setText(mUser.name);
            mToolbarBack.setImageResource(R.drawable.titlebar_back);
            // The back button calls the host activity's onBackPressed; the null check covers a
            // click arriving after the fragment is detached.
            mToolbarBack.setOnClickListener(v -> {
                Activity a = getActivity();
                if (a != null) {
                    a.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void updateHeaderView() {
        super.updateHeaderView();
        // Title and follow button depend on mUser fields, so they are refreshed only when a user
        // is present.
        if (mUser != null) {
            updateTitle();
            updateFollowButton();
        }
    }

    /**
     * Expects a non-null mUser. The icon shows the following state, and a click listener is
     * attached only when the user has an id, because follow() parses that id as a long; without an
     * id the button does nothing. Clicks reset the scheduler, queue a LoginRequiredAction and set
     * follow as the callback before dispatching.
     */
    final void updateFollowButton() {
        if (mUser.isFollowing()) {
            mFollow.setImageResource(R.drawable.personal_follow_2);
        } else {
            mFollow.setImageResource(R.drawable.personal_follow);
        }

        if (!TextUtils.isEmpty(mUser.id)) {
            mFollow.setOnClickListener(v ->
                    TaskScheduler.getInstance()
                            .reset()
                            .enqueue(new LoginRequiredAction(mActivity))
                            .setCallback(this::follow)
                            .dispatch()
            );
        } else {
            mFollow.setOnClickListener(null);
        }
    }

    private void updateTitle() {
        mToolbarTitle.setText(mUser.name);
        // A null current id becomes "" so the equals call below cannot throw.
        String currentUserId = UserSession.getCurrentUserId();
        if (currentUserId == null) {
            currentUserId = "";
        }

        // The overflow menu is hidden for users without an id and on the signed-in user's own
        // profile.
        if (TextUtils.isEmpty(mUser.id) || currentUserId.equals(mUser.id)) {
            mToolbarMore.setVisibility(View.GONE);
            mToolbarMore.setOnClickListener(null);
        } else {
            mToolbarMore.setImageResource(R.drawable.titlebar_more);
            mToolbarMore.setVisibility(View.VISIBLE);
            mToolbarMore.setOnClickListener(v -> {
                if (mUser != null) {
                    showMenu();
                }
            });
        }
    }

    private void showMenu() {
        // Items depend on state: unfollow only when following, then view page, then block or
        // unblock depending on whether blocking is "1".
        List<BottomSheetDialog.SheetItem> items = new ArrayList<>();
        if (mUser.isFollowing()) {
            items.add(new BottomSheetDialog.SheetItem(getString(R.string.cancel_attention)));
        }
        items.add(new BottomSheetDialog.SheetItem(getString(R.string.value_profile_check_wb)));
        items.add(new BottomSheetDialog.SheetItem(getString(
                "1".equals(mUser.blocking) ? R.string.value_profile_unblock : R.string.value_profile_block)));

        new BottomSheetDialog(mContext)
                .setItems(items)
                .setOnItemClickListener((parent, view, position, id) -> {
                    // Clicks are matched by item text, not position, because positions shift when
                    // the unfollow item is absent; for example, a user who is neither followed nor
                    // blocked gets [view page, block], so position 1 means block.
                    String title = items.get(position).text;
                    if (title.equals(getString(R.string.cancel_attention))) {
                        TaskScheduler.getInstance()
                                .reset()
                                .enqueue(new LoginRequiredAction(mActivity))
                                .setCallback(this::follow)
                                .dispatch();
                    } else if (title.equals(getString(R.string.value_profile_check_wb))) {
                        // With the client app installed, the SDK opens the user's page; any
                        // exception from that path falls back to the in-app web view with
                        // getWeiboUrl, which is also used when the app is missing.
                        if (ListUtils.isWeiboInstalled(mContext)) {
                            try {
                                WeiboPageUtils.getInstance(mContext, WeiboSdkHelper.buildAuthInfo(getContext())).startUserMainPage(mUser.id);
                            } catch (Exception e) {
                                SimpleWebViewActivity.launch(mActivity, mUser.getWeiboUrl(), mUser.name);
                            }
                        } else {
                            SimpleWebViewActivity.launch(mActivity, mUser.getWeiboUrl(), mUser.name);
                        }
                    } else {
                        // Unblocking runs at once behind the login check, while blocking first
                        // asks for confirmation in a non-cancelable dialog.
                        if ("1".equals(mUser.blocking)){
                            TaskScheduler.getInstance()
                                    .reset()
                                    .enqueue(new LoginRequiredAction(mActivity))
                                    .setCallback(() -> doUnBlockUser(mUser.id))
                                    .dispatch();
                        } else {
                            CommonDialog.builder(mActivity)
                                    .setMessage(R.string.commit_block, Gravity.CENTER)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        dialog.dismiss();
                                        TaskScheduler.getInstance()
                                                .reset()
                                                .enqueue(new LoginRequiredAction(mActivity))
                                                .setCallback(() -> doBlockUser(mUser.id))
                                                .dispatch();
                                    })
                                    .create()
                                    .show();
                        }

                    }
                })
                .show();
    }

    /**
     * Without a network connection, only a toast is shown and no request is sent. On success,
     * blocking becomes "1" and following is cleared, so the button is redrawn and a FollowEvent is
     * posted for the dropped follow.
     */
    private void doBlockUser(String id) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiProvider.getService()
                .blockUser(id)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new Subscriber(this){
                    @Override
                    protected void onSuccess(BaseResult result) {
                        mUser.blocking = "1";
                        mUser.setFollowing(false);
                        updateFollowButton();
                        EventBusUtils.postEvent(new FollowEvent(mUser));
                        ToastUtils.showToast(CameraApplication.sInstance.getString(R.string.add_blacklist_success));
                    }
                });
    }

    /**
     * Same network check as doBlockUser; on success, only blocking is reset to "0", and the
     * following state, button and events are left unchanged.
     */
    private void doUnBlockUser(String id) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        ApiProvider.getService()
                .unblockUser(id).compose(SchedulerTransformers.ioToMain())
                .subscribe(new Subscriber(this) {
                    @Override
                    protected void onSuccess(BaseResult result) {
                        mUser.blocking = "0";
                        ToastUtils.showToast(CameraApplication.sInstance.getString(R.string.remove_blakclist_success));
                    }
                });
    }

    /**
     * Whether to follow or unfollow is chosen from mUser's state when the request is sent, and the
     * shared subscriber flips that state only on success. For example, a followed user gets
     * unfollowUser, and a success sets following to false and redraws the button.
     */
    private void follow() {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.sInstance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        Subscriber subscriber = new Subscriber(this) {
            @Override
            protected void onSuccess(BaseResult result) {
                if (mUser.isFollowing()) {
                    mUser.setFollowing(false);
                } else {
                    mUser.setFollowing(true);
                }
                updateFollowButton();
                EventBusUtils.postEvent(new FollowEvent(mUser));
            }
        };
        if (mUser.isFollowing()) {
            ApiProvider.getService()
                    .unfollowUser(NumberUtil2.parseLong(mUser.id)).compose(SchedulerTransformers.ioToMain())
                    .subscribe(subscriber);
        } else {
            ApiProvider.getService()
                    .follow(NumberUtil2.parseLong(mUser.id)).compose(SchedulerTransformers.ioToMain())
                    .subscribe(subscriber);

            // The analytics event is recorded only for follow requests, and it is sent without
            // waiting for the result.
            DataCollectionManager.onEvent(mPageId, "876");
        }
    }

    /**
     * Base for this fragment's API subscribers, tied to the fragment through ResultSubscriber;
     * subclasses supply onSuccess.
     */
    abstract class Subscriber extends ResultSubscriber {

        public Subscriber(Fragment fragment) {
            super(fragment);
        }

        // Shows a network or server error toast when the base class did not handle the error.
        @Override
        protected boolean showError(ApiException e) {
            // Whether the toast mentions the network or the server depends on connectivity at the
            // moment the error arrives; the method returns true on every path.
            if (!super.showError(e)) {
                if (!NetworkUtils.isNetworkAvailable(CameraApplication.sInstance)) {
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                } else {
                    ToastUtils.showToast(R.string.server_error, R.drawable.toast_img_network);
                }
            }

            return true;
        }
    }
}
