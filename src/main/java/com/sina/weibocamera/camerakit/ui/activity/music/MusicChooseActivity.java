/*
 * Shows a screen for picking a song. On start it asks MusicApi for the tag list, whose response
 * also carries the first page of songs, and puts the tags into a swipeable header and the songs
 * into a paged list. When the request fails or returns no tags, it falls back to the cached tag
 * list. Each load-more callback asks for the next page with mCurrentTagId and the cursor from the
 * last response, and appends the result to the same adapter. All rows share one
 * MusicPlayController, which is paused in onPause and released in onDestroy, and the screen closes
 * on a CutMusicInfoEvent, which MusicItem posts once a song is chosen.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;
import com.sina.weibocamera.camerakit.ui.adapter.MusicTagListAdapter;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.ViewPagerIndicator;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicChooseActivity extends BaseActivity implements OnLoadMoreListener {
    /**
     * Intent extra read in initData and passed on unchanged to the search and play screens, to
     * every MusicItem and to the tag adapter.
     */
    public static final String KEY_IS_FROM_CAMERA = "key_is_from_camera";
    /**
     * Cache key under which the last tag response with tags is stored and later read back as the
     * fallback.
     */
    private static final String CACHE_TAG_LIST = "cache_tag_list";

    @BindView(R.id.error_view)
    ErrorView mEmptyView;
    @BindView(R.id.search_bar)
    RelativeLayout mSearchBar;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;

    private HeaderHolder mHeaderHolder;
    private BaseRecyclerCommonAdapter<Music> mAdapter;
    private MusicPlayController mPlayController;

    /**
     * Paging cursor sent with each load-more request. It keeps this initial value until a tag list
     * response replaces it, and after that each non-empty page replaces it with that page's
     * cursor.
     */
    private String mNextCursor = "-1";
    /**
     * Tag sent with load-more requests. Only updateMusicTagListView sets it, always to "0", so it
     * stays null until a tag list has loaded.
     */
    private String mCurrentTagId;
    private boolean mIsFromCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_choose);
        // Binding must come before initView, which uses the bound views right away.
        ButterKnife.bind(this);

        setTitle(R.string.camera_music);
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so that onEvent can finish the screen
        // when a song is picked.
        EventBusUtils.registerSafely(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses any song a row started, so audio does not keep playing while the screen is
        // hidden.
        mPlayController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player that all rows share.
        mPlayController.release();
        EventBusUtils.unregisterSafely(this);
    }

    private void initView() {
        mSearchBar.setOnClickListener(view -> {
            Intent intent = new Intent(MusicChooseActivity.this, SearchMusicActivity.class);
            intent.putExtra(KEY_IS_FROM_CAMERA, mIsFromCamera);
            startActivity(intent);
        });

        mPlayController = new MusicPlayController();
        // Each row gets the shared controller. createItem reads mIsFromCamera only when a row is
        // made, and that happens after initData has set it, even though this adapter is built
        // first.
        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {
            @Override
            public AdapterItem<Music> createItem(Object type) {
                return new MusicItem(MusicChooseActivity.this, mPlayController, mIsFromCamera);
            }
        };
        // The activity itself answers load-more requests through onLoadMore.
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(0xFF17171B), 2));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((adapter, position, view) -> {
            // Only positions that map to a song open the player. With one header and 20 songs,
            // positions 1 to 20 map to items 0 to 19, while the header at position 0 and anything
            // at 21 or beyond is ignored.
            if (position >= mAdapter.getHeaderCount() && position < (mAdapter.getHeaderCount() + mAdapter.getList().size())) {
                Music music = mAdapter.getItem(position - mAdapter.getHeaderCount());

                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("key_music", music);
                intent.putExtra(KEY_IS_FROM_CAMERA, mIsFromCamera);
                startActivity(intent);
                // Logs the opened song's id under this screen's page id.
                ArrayMap<String, String> variables = new ArrayMap<>();
                variables.put("music", music.id);
                DataCollectionManager.onEventWithParams("10000599", "2013", variables);
            }
        });
        // Tapping the error view retries the whole tag list load.
        mEmptyView.setOnClickListener(v -> getMusicTagListData());
    }

    private void initData() {
        mIsFromCamera = getIntent().getBooleanExtra(KEY_IS_FROM_CAMERA, false);
        // Runs after mIsFromCamera is read, so the rows and the header built from the response
        // pick up its value.
        getMusicTagListData();
    }

    private void getMusicTagListData() {
        // Puts the error view in its loading state, then fetches the tags on an IO thread and
        // delivers the result on the main thread.
        mEmptyView.setState(ErrorView.STATE_LOADING);
        MusicApi.getInstance().getMusicTags(20).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicTagList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicTagList data) {
                        // A response with tags is shown and cached for later. A response with no
                        // tags is treated like a failure and replaced by the cached copy, if there
                        // is one.
                        if (ListUtils.isNotEmpty(data.tags)) {
                            updateMusicTagListView(data);
                            DataCache.getInstance().putAsync(CACHE_TAG_LIST, data);
                        } else {
                            getMusicTagListCache();
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // On failure the cached list is tried first, then the default error
                        // handling runs and its result is returned.
                        MusicChooseActivity.this.getMusicTagListCache();
                        return super.showError(e);
                    }
                });
    }

    private void getMusicTagListCache() {
        // Both callbacks end in updateMusicTagListView. A cache miss or error passes null, which
        // puts the screen in its error state.
        DataCache.getInstance().getAsync(CACHE_TAG_LIST, new CacheCallback<JsonMusicTagList>() {
            @Override
            public void onSuccess(JsonMusicTagList data) {
                MusicChooseActivity.this.updateMusicTagListView(data);
            }

            @Override
            public void onError(Exception e) {
                MusicChooseActivity.this.updateMusicTagListView(null);
            }
        });
    }

    private void updateMusicTagListView(JsonMusicTagList data) {
        // Null data, null tags or an empty tag list all show the error view and leave the list
        // untouched.
        if (data != null && data.tags != null && !data.tags.isEmpty()) {
            mEmptyView.setState(ErrorView.STATE_NONE);
            mNextCursor = data.cursor;
            // Resets paging for a fresh tag list: the songs in the tag response replace the list,
            // and its cursor becomes the starting point for load-more.
            mCurrentTagId = "0";
            mAdapter.setList(data.musics);
            mAdapter.setLoadMoreEnable(data.hasMore());

            // The header is created and added only once. Later reloads, such as a retry from the
            // error view, reuse it instead of adding a second header.
            if (mHeaderHolder == null) {
                mHeaderHolder = new HeaderHolder(this);
                mAdapter.addHeader(mHeaderHolder.headerView);
            }

            mHeaderHolder.tagAdapter.setMusicTags(data.tags);
            // The indicator count follows the adapter's page count, which is read only after the
            // tags are set.
            mHeaderHolder.mPagerIndicator.setItemCount(mHeaderHolder.tagAdapter.getCount(), true);
        } else {
            mEmptyView.setState(ErrorView.STATE_ERROR);
        }
    }

    private void getMusicListData() {
        MusicApi.getInstance().getMusicsByTag(mCurrentTagId, mNextCursor, 20).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicList data) {
                        updateMusicListView(data);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // Ends the load-more state on error so the list does not stay in its
                        // loading state.
                        mAdapter.setLoadMoreComplete();
                        return super.showError(e);
                    }
                });
    }

    private void updateMusicListView(JsonMusicList data) {
        // A missing or empty page stops paging by disabling load-more. A non-empty page is
        // appended, and paging stays on only while hasMore is true.
        if (data != null && data.musics != null && !data.musics.isEmpty()) {
            mNextCursor = data.cursor;
            mAdapter.addList(data.musics);
            mAdapter.setLoadMoreComplete();
            mAdapter.setLoadMoreEnable(data.hasMore());
        } else {
            mAdapter.setLoadMoreComplete();
            mAdapter.setLoadMoreEnable(false);
        }
    }

    /**
     * Runs on the main thread because it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }

    @Override
    public String getPageId() {
        return "10000599";
    }

    @Override
    public void onLoadMore() {
        getMusicListData();
    }

    /**
     * Holds the tag pager and its page indicator, shown as the list header. As an inner class it
     * reads the activity's mIsFromCamera when it is built.
     */
    class HeaderHolder {
        @BindView(R.id.tag_pager)
        ViewPager mViewPager;
        @BindView(R.id.tag_indicator)
        ViewPagerIndicator mPagerIndicator;

        View headerView;
        MusicTagListAdapter tagAdapter;

        HeaderHolder(Context context) {
            headerView = LayoutUtils.inflate(context, R.layout.vw_music_tag_list_header);
            ButterKnife.bind(this, headerView);
            tagAdapter = new MusicTagListAdapter(context, mIsFromCamera);
            mViewPager.setAdapter(tagAdapter);
            // Only page selection is handled, to move the indicator to the page the pager settles
            // on.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mPagerIndicator.setCurrentItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
}
