/*
 * Shows a dialog of actions on one feed: share to Weibo, WeChat, WeChat moments, QQ or QQ zone,
 * follow the author, report the feed, or delete it. setFeed must be called after the view exists.
 * It fills the adapter built in onCreateView with the items that buildShareItems picks, then
 * resizes the grid to fit them. A tap in the grid reaches onItemClick, which checks the network,
 * runs the matching action, records a statistics event and sends a behavior report. Follow, report
 * and Weibo share go through a LoginRequiredAction on the shared TaskScheduler, while the other
 * share targets call FeedActions directly.
 */
package com.sina.weibocamera.ui.view.dialog;

import com.sina.weibocamera.common.base.BaseApplication;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibo.sdk.statistic.WBAgent;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.QqShareManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.view.dialog.BaseDialog;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerItemEvents;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.video.VideoFeedShareWBActivity;
import com.sina.weibocamera.utils.FeedActions;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own item-click listener for the grid, so taps arrive in onItemClick with the adapter
 * position.
 */
public class ShareDialog extends BaseDialog implements RecyclerItemEvents.OnItemClickListener {
    @BindView(R.id.share_recycler_view)
    RecyclerViewEx mRecyclerView;
    private BaseRecyclerCommonAdapter<ShareItem> shareAdapter;
    @BindView(R.id.share_delete)
    TextView mShareDelete;
    @BindView(R.id.share_cancel)
    TextView mShareCancel;
    /**
     * The feed the actions apply to; it is null until setFeed, and while it is null the delete
     * button and grid taps do nothing.
     */
    private Feed feed;
    private BaseActivity activity;
    /**
     * Used only for the Weibo target, to choose between opening VideoFeedShareWBActivity and
     * calling FeedActions.shareToWeibo; it stays false unless the two-argument constructor is
     * used.
     */
    private boolean videoFeedMode;

    public ShareDialog(BaseActivity activity, boolean videoFeedMode) {
        this(activity);
        this.videoFeedMode = videoFeedMode;
    }

    public ShareDialog(BaseActivity activity) {
        super(activity);
        height = 200;
        this.activity = activity;
    }

    @Override
    protected View onCreateView(Context context) {
        View view = LayoutUtils.inflate4(context, R.layout.dialog_share);
        // Binding must come before the listeners below, because it is what fills mShareDelete,
        // mShareCancel and mRecyclerView.
        ButterKnife.bind(this, view);
        mShareDelete.setOnClickListener(v -> {
            if (null != feed) {
                FeedActions.delete(feed);
                dismiss();
            }
        });
        mShareCancel.setOnClickListener(v -> dismiss());

        // Every row uses ShareMenuItem whatever its type, so the grid has a single cell layout.
        shareAdapter = new BaseRecyclerCommonAdapter<ShareItem>(mRecyclerView, false) {

            @Override
            public AdapterItem<ShareItem> createItem(Object type) {
                return new ShareMenuItem();
            }
        };

        // Four columns is only the starting layout; setFeed replaces this manager with one sized
        // to the item count.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dpToPx(8.0F)));
        mRecyclerView.setAdapter(shareAdapter);
        mRecyclerView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void show() {
        // The same page key is ended in dismiss, so each show is paired with an end call.
        super.show();
        WBAgent.onPageStart("30000008");
    }

    @Override
    public void onItemClick(RecyclerView parent, int position, View view) {
        if (null == feed) {
            return;
        }

        // When offline the dialog closes after a toast without acting on the item, and the
        // behavior report below is skipped too.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            dismiss();
            return;
        }

        ShareItem item = shareAdapter.getItem(position);
        if (item != null) {
            // Capacity 1, because each branch puts only the type entry.
            Map<String, String> params = new ArrayMap<>(1);
            switch (item.type) {
                case ShareItem.TYPE_ATTENTION:
                    dismiss();
                    followAuthor();
                    DataCollectionManager.onEvent("30000008", "876");
                    break;
                case ShareItem.TYPE_REPORT:
                    dismiss();
                    reportFeed();
                    break;
                case ShareItem.TYPE_WEIBO:
                    // Weibo sharing waits behind a LoginRequiredAction, unlike the direct share
                    // targets; its statistics event is recorded in shareToWeibo rather than here.
                    dismiss();
                    TaskScheduler.getInstance()
                            .reset()
                            .enqueue(new LoginRequiredAction(activity))
                            .setCallback(() -> {
                                shareToWeibo();
                            })
                            .dispatch();
                    break;
                case ShareItem.TYPE_WECHAT:
                    FeedActions.share(activity, feed, ShareItem.TYPE_WECHAT);
                    dismiss();
                    params.put("type", "wechat");
                    DataCollectionManager.onEventWithParams("30000008", "881", params);
                    break;
                case ShareItem.TYPE_PYQ:
                    FeedActions.share(activity, feed, ShareItem.TYPE_PYQ);
                    dismiss();
                    params.put("type", "wechatmoment");
                    DataCollectionManager.onEventWithParams("30000008", "881", params);
                    break;
                case ShareItem.TYPE_QQ:
                    FeedActions.share(activity, feed, ShareItem.TYPE_QQ);
                    dismiss();
                    params.put("type", "qq");
                    DataCollectionManager.onEventWithParams("30000008", "881", params);
                    break;
                case ShareItem.TYPE_QZONE:
                    FeedActions.share(activity, feed, ShareItem.TYPE_QZONE);
                    dismiss();
                    params.put("type", "qqzone");
                    DataCollectionManager.onEventWithParams("30000008", "881", params);
                    break;
                default:
                    break;
            }
        }

        //行为收集
        try {
            if (!TextUtils.isEmpty(feed.source)) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.id = feed.status.mid;
                itemInfo.source = feed.source;
                ActionInfo action = new ActionInfo();
                action.type = "share";
                BehaviorReporter.sendReport(action, itemInfo);
            }
        } catch (Exception e) {
            // just ignore
        }
    }

    private void shareToWeibo() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Video mode posts the input-layout event and then opens VideoFeedShareWBActivity with the
        // feed and the activity's UUID as extras.
        if (videoFeedMode) {
            EventBusUtils.postEvent("event_show_video_input_layout");
            Intent intent = new Intent(activity, VideoFeedShareWBActivity.class);
            intent.putExtra("tag_feed", feed);
            intent.putExtra("tag_uuid", activity.getUUID());
            activity.startActivity(intent);
        } else {
            FeedActions.shareToWeibo(activity, feed);
        }
        // Both branches record the same share event with type weibo.
        params.put("type", "weibo");
        DataCollectionManager.onEventWithParams("30000008", "881", params);
    }

    private void reportFeed() {
        // reset is called on the shared scheduler before the login action is queued; the Weibo and
        // follow paths use the same singleton.
        TaskScheduler.getInstance()
                .reset()
                .enqueue(new LoginRequiredAction(activity))
                .setCallback(() -> FeedActions.report(feed))
                .dispatch();
    }

    private void followAuthor() {
        TaskScheduler.getInstance()
                .reset()
                .enqueue(new LoginRequiredAction(activity))
                .setCallback(() -> {
                    // The follow item's label was chosen from isFollowing when the list was built,
                    // so it shows the state before this toggle.
                    FeedActions.toggleFollow(feed.status.user);
                })
                .dispatch();
    }

    @Override
    public void dismiss() {
        // Delete, cancel and every item branch close through here, so each path also ends the
        // page.
        super.dismiss();
        WBAgent.onPageEnd("30000008");
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
        shareAdapter.setList(buildShareItems(this.feed));

        // The span count follows the item count. 1 to 4 items get that many columns, 5 or 6 get 3,
        // and 7 or more get 4. Zero also maps to 4, because a grid needs at least one column. For
        // example, a feed by another user with WeChat installed but not QQ gives Weibo, WeChat,
        // moments, follow and report: 5 items in 3 columns.
        int dataSize = shareAdapter.getDataSize();
        int spanCount = dataSize;
        if (dataSize >= 5 && dataSize < 7) {
            spanCount = 3;
        } else if (dataSize >= 7 || dataSize <= 0) {
            spanCount = 4;
        }

        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(manager);

        // set delete button display status
        String mid = UserSession.getCurrentUserId();
        if (mid != null && mid.equals(feed.status.user.id)) {
            mShareDelete.setVisibility(View.VISIBLE);
        } else {
            mShareDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Walks feed, status and user with null checks and returns null when any link is missing.
     */
    private User getFeedUser(Feed feed) {
        if (feed != null && feed.status != null && feed.status.user != null) {
            return feed.status.user;
        }
        return null;
    }

    private ArrayList<ShareItem> buildShareItems(Feed feed) {
        boolean currentUserIsVisitor;
        boolean currentUserIsFollowed;

        User user = getFeedUser(feed);
        // currentUserIsVisitor is true only when the author's id equals the logged-in user's id;
        // in that case the Weibo, follow and report items are left out.
        currentUserIsVisitor = user != null && user.id != null && user.id.equals(UserSession.getCurrentUserId());
        currentUserIsFollowed = user != null && this.feed.status.user.isFollowing();

        // The order is fixed: Weibo, the WeChat pair, the QQ pair, then follow and report, which
        // gives 7 items at most. Each app pair appears only when that app is reported as
        // installed.
        ArrayList<ShareItem> list = new ArrayList<>();

        if (!currentUserIsVisitor) {
            list.add(new ShareItem(R.drawable.video_share_weibo, getContext().getString(R.string.share_weibo), ShareItem.TYPE_WEIBO));
        }
        if (WeChatShareManager.getInstance().isWeChatInstalled()) {
            list.add(new ShareItem(R.drawable.video_share_weixin, getContext().getString(R.string.share_weixin), ShareItem.TYPE_WECHAT));
            list.add(new ShareItem(R.drawable.video_share_pengyouquan, getContext().getString(R.string.share_pyq), ShareItem.TYPE_PYQ));
        }
        if (QqShareManager.isQqInstalled()) {
            list.add(new ShareItem(R.drawable.video_share_qq, getContext().getString(R.string.share_qq), ShareItem.TYPE_QQ));
            list.add(new ShareItem(R.drawable.video_share_qqzone, getContext().getString(R.string.share_qq_zone), ShareItem.TYPE_QZONE));
        }

        if (!currentUserIsVisitor) {
            // The label depends on whether the author is already followed.
            list.add(new ShareItem(R.drawable.video_share_guanzhu,
                    getContext().getString(currentUserIsFollowed ? R.string.value_focused : R.string.value_add_focus),
                    ShareItem.TYPE_ATTENTION));
            list.add(new ShareItem(R.drawable.video_share_jubao, getContext().getString(R.string.feed_share_report), ShareItem.TYPE_REPORT));
        }

        return list;
    }
}
