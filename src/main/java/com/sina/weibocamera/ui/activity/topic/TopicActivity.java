/*
 * Shows one topic: a header with its summary and background image, a three-column grid of video
 * feeds loaded page by page, and buttons that open the camera with the topic name and a sticker.
 * onCreate reads the topic and the go-home flag from the intent. onRefresh then calls request,
 * which reloads the topic itself and its first page, while onLoadMore calls requestMore with
 * mCursor; both feed loadData. Tapping a video opens VideoListActivity with the current list and
 * cursor. A one-shot callback takes back the cursor, the possibly longer list and the position
 * when it returns. With goHome set, finish also starts MainActivity.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.base.ActivityCallback;
import com.sina.weibocamera.common.base.ActivityCallbackRegistry;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ErrorCode;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.GridItemDecoration;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.widget.CustomPopupWindow;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.FeedActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys written by launch and read back in parseIntent.
     */
    public static final String KEY_GO_HOME = "key_go_home";
    public static final String KEY_TOPIC = "key_topic";

    /**
     * Page size for both the first-page request and every load-more request.
     */
    private static final int PAGE_COUNT = 18;

    @BindView(R.id.recyclerview)
    RecyclerViewEx mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    ErrorView mEmptyView;
    @BindView(R.id.play_button)
    ImageView mPlayButton;
    @BindView(R.id.sticker_button)
    ImageView mStickerButton;

    private BaseRecyclerCommonAdapter<Feed> mAdapter;
    private HeaderHolder mHeader;
    private CustomPopupWindow mPopWindow;

    /**
     * Runs the delayed offline feedback posted by checkNetWork.
     */
    private SafeHandler mHandler = new SafeHandler();
    private Topic mTopic;
    /**
     * "-1" until the first response. After that it is set by loadData and by the cursor
     * VideoListActivity returns.
     */
    private String mCursor = "-1";
    /**
     * Set at the start of each request and handed to FeedActions.filterFeeds when that response is
     * loaded.
     */
    private long mTimeStamp;
    private boolean mGoHome = false;

    /**
     * parseIntent reads the topic back with getSerializable and the flag with a false default.
     */
    public static void launch(Context context, Topic topic, boolean goHome) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(KEY_TOPIC, topic);
        intent.putExtra(KEY_GO_HOME, goHome);
        context.startActivity(intent);
    }

    public static void launch(Context context, Topic topic) {
        launch(context, topic, false);
    }

    /**
     * Builds a Topic holding only tid. Name, summary and stickers arrive when request replaces
     * mTopic with the server's copy.
     */
    public static void launch(Context context, int tid, boolean goHome) {
        Topic topic = new Topic();
        topic.tid = tid;
        launch(context, topic, goHome);
    }

    public static void launch(Context context, int tid) {
        launch(context, tid, false);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return true;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return !mGoHome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mGoHome is already set if the base class consults
        // isSupportSwipeBack during its own setup.
        parseIntent();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);

        initView();
        // A missing topic shows a toast and closes. Otherwise the header is first filled from the
        // launch topic, then the first load starts.
        if (mTopic != null) {
            updateView();
            onRefresh();
        } else {
            ToastUtils.showToast(R.string.topic_is_null);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit that calls finish opens the main screen when goHome was requested, including
        // the missing-topic exit in onCreate.
        if (mGoHome) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without extras, mTopic stays null and mGoHome stays false.
                mTopic = (Topic) extras.getSerializable(KEY_TOPIC);
                mGoHome = extras.getBoolean(KEY_GO_HOME, false);
            }
        }
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setProgressViewEndTarget(true, DensityUtil.dpToPx(96f));

        // Every grid cell is a TopicVideoItem. The header is added first, so data positions are
        // offset by getHeaderCount.
        mAdapter = new BaseRecyclerCommonAdapter<Feed>(mRecyclerView) {
            @Override
            public AdapterItem<Feed> createItem(Object type) {
                return new TopicVideoItem();
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        mHeader = new HeaderHolder(this);
        mAdapter.addHeader(mHeader.rootView);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dpToPx(2f)));

        mRecyclerView.setAdapter(mAdapter);
        // pos is the data index. isRapidClick drops quick repeat taps, so one tap launches one
        // VideoListActivity and registers one callback.
        mRecyclerView.setOnItemClickListener((parent, position, view) -> {
            int pos = position - mAdapter.getHeaderCount();
            if (pos >= 0 && pos < mAdapter.getDataSize()
                    && !CommonUtils.isRapidClick()) {
                // Registered before the launch so the result reaches it. It removes itself after
                // the first result it sees, whatever the request code.
                addLifecycleListener(new ActivityCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == VideoListActivity.VIDEO_LIST_REQUEST
                                && resultCode == RESULT_OK
                                && null != data) {
                            // VideoListActivity returns the cursor it paged to, and its static
                            // mFeeds holds the feeds it loaded. The grid takes that list only when
                            // it is longer, so paging done there shows up here.
                            mCursor = data.getStringExtra("key_cursor");
                            ArrayList<Feed> feeds = (ArrayList) VideoListActivity.mFeeds;
                            if (mAdapter.getDataSize() < feeds.size()) {
                                mAdapter.setList(feeds);
                            }
                            // Scrolls back near the video last viewed; without a "key_position"
                            // extra it falls back to the first data position.
                            layoutManager.scrollToPosition(
                                    data.getIntExtra("key_position", mAdapter.getFirstDataPosition()) + 1);
                        }
                        removeLifecycleListener(this);
                    }

                    @Override
                    public void release() {
                        ActivityCallbackRegistry.addListener(this);
                    }
                });
                // Passes the current list, cursor, tapped data index and topic id so the video
                // list can keep paging the same topic.
                VideoListActivity.launch(this, mAdapter.getList(), mCursor, VideoListActivity.KEY_FROM_TOPIC, pos, mTopic.tid);
                overridePendingTransition(R.anim.scale_in, 0);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fade the overlaid title bar in while the header scrolls out of view
                if (mHeader.background.getVisibility() == View.VISIBLE) {
                    // The title bar fades in over the header height minus the title bar height.
                    // With a 600px header and a 150px bar, limit is 450, so scrolling 225px gives
                    // alpha 0.5 and 450px or more gives 1. With no header background the bar stays
                    // opaque.
                    int scrollY = mRecyclerView.getScrollYDistance();
                    if (scrollY <= 0) {
                        setTitleBarAlpha(0);
                    } else {
                        int limit = mHeader.rootView.getHeight() - getTitleBarHeight();
                        float alpha = (float) Math.min(scrollY, limit) / limit;
                        setTitleBarAlpha(alpha);
                    }
                } else {
                    setTitleBarAlpha(1);
                }
            }
        });

        mStickerButton.setOnClickListener(v -> {
            // Acts only when the topic has stickers; updateView shows the button only for more
            // than one.
            if (mTopic != null && ListUtils.isNotEmpty(mTopic.stickers)) {
                showEffectPop();
            }
        });
        mPlayButton.setOnClickListener(v -> {
            // Opens the camera with no chosen effect, so goCameraPage falls back to the first
            // sticker, then logs the join with source "button".
            goCameraPage(null);
            Map<String, String> map = new HashMap<>();
            map.put("join_topic", "button");
            DataCollectionManager.onEventWithParams("30000207", "2252", map);
        });
        mEmptyView.setOnClickListener(v -> {
            // Retries only when online. Offline, checkNetWork's delayed toast is the only feedback
            // and the error view keeps its state.
            if (checkNetWork()) {
                mEmptyView.setState(ErrorView.STATE_LOADING);
                request();
            }
        });
    }

    /**
     * Fills the title, header and buttons from mTopic, at startup with the launch topic and again
     * after each successful request. The play button needs a non-empty name. A non-empty summary
     * shows the header background and starts the title bar transparent, matching the scroll
     * listener.
     */
    private void updateView() {
        if (mTopic != null) {
            setTitle(mTopic.name, R.drawable.icon_topic);
            mHeader.text.setText(mTopic.summary);
            if (mTopic.stickers != null && mTopic.stickers.size() > 1) {
                mStickerButton.setVisibility(View.VISIBLE);
            } else {
                mStickerButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mTopic.name)) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mTopic.summary)) {
                mHeader.background.setVisibility(View.VISIBLE);
                mHeader.text.setVisibility(View.VISIBLE);
                setTitleBarAlpha(0);
            } else {
                mHeader.background.setVisibility(View.GONE);
                mHeader.text.setVisibility(View.GONE);
                setTitleBarAlpha(1);
            }
        }
    }

    /**
     * Returns availability at once. When offline it also schedules onNetworkBreak 200 ms later on
     * mHandler.
     */
    private boolean checkNetWork() {
        boolean nb = NetworkUtils.isNetworkAvailable(this);
        if (!nb) {
            mHandler.postDelayed(this::onNetworkBreak, 200L);
        }
        return nb;
    }

    /**
     * Resets both the pull-to-refresh spinner and the load-more state, so an offline attempt does
     * not leave either stuck.
     */
    private void onNetworkBreak() {
        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        mRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreComplete();
    }

    /**
     * The popup is built on the first call and reused after that. Its sticker list is set from
     * mTopic.stickers at build time.
     */
    private void showEffectPop() {
        // One 72dp height is used for both the popup window and its root layout.
        int dpHeight = DensityUtil.dpToPx(this, 72.0f);
        if (mPopWindow == null) {
            RecyclerViewEx recyclerView = new RecyclerViewEx(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);

            recyclerView.setHasFixedSize(true);
            // 12dp on the left and between items. Turning off clipToPadding lets items scroll into
            // the padded area.
            int padding = DensityUtil.dpToPx(this, 12.0f);
            recyclerView.setPadding(padding, 0, 0, 0);
            recyclerView.addItemDecoration(new ListItemDecoration(padding));

            LinearLayout rootView = new LinearLayout(this);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER_VERTICAL);
            rootView.setBackgroundResource(R.color.black_alpha_60);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dpHeight));
            rootView.addView(recyclerView);

            BaseRecyclerCommonAdapter<JsonEffect> adapter = new BaseRecyclerCommonAdapter<JsonEffect>(recyclerView, false) {
                @Override
                public AdapterItem<JsonEffect> createItem(Object type) {
                    return new TopicEffectItem();
                }
            };
            recyclerView.setAdapter(adapter);
            // Tapping a sticker dismisses the popup, opens the camera with that sticker and logs
            // the join with source "sticker".
            recyclerView.setOnItemClickListener((parent, position, view) -> {
                JsonEffect effect = adapter.getItem(position);
                if (effect != null) {
                    adapter.notifyItemChanged(position);
                    mPopWindow.dismiss();

                    goCameraPage(effect);
                    Map<String, String> map = new HashMap<>();
                    map.put("join_topic", "sticker");
                    DataCollectionManager.onEventWithParams("30000207", "2252", map);
                }
            });
            adapter.setList(mTopic.stickers);

            mPopWindow = new CustomPopupWindow.Builder(this)
                    .setContentView(rootView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight)
                    .setDimBackground(false)
                    .setCustomKeyHandling(true)
                    .build();
        }

        // Anchored to the bottom of the refresh layout and lifted by the navigation bar height
        // plus 80dp.
        int offsetY = ScreenUtil.getNavigationBarHeight(this) + DensityUtil.dpToPx(this, 80.f);
        mPopWindow.show(mRefreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
    }

    /**
     * The sticker id comes from the chosen effect, else from the topic's first sticker, else stays
     * empty. The camera route gets the topic name and a take-photo URI built from it. Nothing
     * happens when mTopic is null.
     */
    private void goCameraPage(JsonEffect effect) {
        if (null != mTopic) {
            String stickerId = "";
            if (null != effect) {
                stickerId = effect.id + "";
            }
            if (TextUtils.isEmpty(stickerId) && ListUtils.isNotEmpty(mTopic.stickers)) {
                effect = mTopic.stickers.get(0);
                if (null != effect) {
                    stickerId = effect.id + "";
                }
            }
            ARouter.getInstance().build("/camera/camera")
                    .withString("key_topic_name", mTopic.name)
                    .withParcelable("key_uri", SchemeUtils.buildTakePhotoUri(null, stickerId))
                    .navigation(this);
        }
    }

    @Override
    public void onRefresh() {
        if (checkNetWork()) {
            mRefreshLayout.setRefreshing(true);
            request();
        } else if (mAdapter.isEmpty()
                && mHeader.text.getVisibility() != View.VISIBLE) {
            mEmptyView.setState(ErrorView.STATE_ERROR);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        if (checkNetWork()) {
            requestMore();
        }
    }

    /**
     * Reloads the topic and its first page. On success mTopic is replaced by the server's copy and
     * the header is rebuilt before the list.
     */
    private void request() {
        mTimeStamp = System.currentTimeMillis();

        ApiProvider.getService()
                .getTopic(mTopic.tid, PAGE_COUNT)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<TopicResponse>(this) {
                    @Override
                    protected void onSuccess(TopicResponse data) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (null != data) {
                            mTopic = data.topic;
                            updateView();
                            loadData(data, false);
                        }
                        // A visible summary counts as content, so the empty state needs both no
                        // videos and no summary.
                        if (mAdapter.isEmpty()
                                && mHeader.text.getVisibility() != View.VISIBLE) {
                            mEmptyView.setState(ErrorView.STATE_EMPTY);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setState(ErrorView.STATE_NONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setLoadMoreComplete();
                        if (mAdapter.isEmpty()
                                && mHeader.text.getVisibility() != View.VISIBLE) {
                            mEmptyView.setState(ErrorView.STATE_ERROR);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        // A NO_DATA error means the topic was deleted. It shows its own toast and
                        // returns true instead of the base class's result.
                        if (ErrorCode.NO_DATA == e.error) {
                            ToastUtils.showToast(R.string.topic_has_deleted);
                            return true;
                        }
                        return super.showError(e);
                    }
                });
    }

    /**
     * Fetches the page after mCursor; loadData appends it.
     */
    private void requestMore() {
        mTimeStamp = System.currentTimeMillis();

        ApiProvider.getService()
                .getTopicVideos(mTopic.tid, mCursor, PAGE_COUNT)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<TopicResponse>(this) {
                    @Override
                    protected void onSuccess(TopicResponse data) {
                        mAdapter.setLoadMoreComplete();
                        if (null != data) {
                            loadData(data, true);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        mAdapter.setLoadMoreComplete();
                        return super.showError(e);
                    }
                });
    }

    /**
     * Cursor and hasMore are taken even when the page has no statuses. Statuses are passed through
     * FeedActions.filterFeeds with the request's timestamp before being added, replacing the list
     * on a first page and appending on load-more.
     */
    private void loadData(TopicResponse data, boolean loadMore) {
        mCursor = data.cursor;

        mAdapter.setLoadMoreEnable(data.hasMore());

        if (ListUtils.isNotEmpty(data.statuses)) {
            FeedActions.filterFeeds(data.statuses, mTimeStamp);
            if (loadMore) {
                mAdapter.addList(data.statuses);
            } else {
                mAdapter.setList(data.statuses);
            }
        }
    }

    /**
     * Inflates the topic header, binds its background and text views, and loads a bundled drawable
     * into the background. rootView is the view added to the adapter as its header.
     */
    class HeaderHolder {

        @BindView(R.id.topic_background)
        ImageView background;
        @BindView(R.id.topic_text)
        TextView text;

        View rootView;

        HeaderHolder(Context context) {
            rootView = LayoutUtils.inflate(context, R.layout.vw_topic_header);
            ButterKnife.bind(this, rootView);

            com.garlavik.library.image.ImageLoader2.load(ImageDownloader.Scheme.DRAWABLE.wrap("2131231701")).into(background);
        }
    }
}
