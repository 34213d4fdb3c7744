/*
 * Shows the music for one tag, which comes in the intent, as a paged list that loads 20 items per
 * request using a server cursor. The first page is cached per tag and is read back when a refresh
 * fails. Tapping a row opens MusicPlayActivity. All rows share one MusicPlayController, which is
 * paused in onPause and released in onDestroy. A CutMusicInfoEvent from the event bus closes the
 * screen.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTag;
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
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListActivity extends BaseActivity implements OnLoadMoreListener {
    private static final String CACHE_KEY = "music_list_cache_";
    /**
     * The first request sends "-1". updateView then replaces it with the cursor from each
     * response, so the next load-more continues where the last page ended.
     */
    private String mNextCursor = "-1";
    private JsonMusicTag mMusicTag;
    private BaseRecyclerCommonAdapter<Music> mAdapter;
    private boolean mIsFromCamera;
    private MusicPlayController mPlayController;
    public static final String KEY_TAG = "KEY_TAG";
    public static final String KEY_FROM_CAMERA = "key_from_camera";

    @BindView(R.id.error_view)
    ErrorView mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        ButterKnife.bind(this);
        initView();
        // initView must run first because initData starts a load that uses mAdapter and
        // mEmptyView. initData returns false when the intent or its tag is missing.
        if (!initData()) {
            finish();
        }
        EventBusUtils.registerSafely(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback that a row started when the screen leaves the foreground.
        mPlayController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayController.release();
        EventBusUtils.unregisterSafely(this);
    }

    private void initView() {
        // The controller is created before the adapter so that every MusicItem receives the same
        // instance.
        mPlayController = new MusicPlayController();

        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {

            @Override
            public AdapterItem<Music> createItem(Object o) {
                // Rows are created after initData has run, so mIsFromCamera already holds the
                // intent's value here.
                return new MusicItem(MusicListActivity.this, mPlayController, mIsFromCamera);
            }
        };
        mAdapter.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener((view, position, itemView) -> {
            // Positions outside the loaded list are ignored, so getItem is only called for real
            // items.
            if (position < mAdapter.getList().size()) {
                Music music = mAdapter.getItem(position);
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("key_music", music);
                intent.putExtra("key_is_from_camera", mIsFromCamera);
                startActivity(intent);
                // Records an analytics event that carries the tapped music's id.
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("music", music.id);
                DataCollectionManager.onEventWithParams("10000599", "2013", params);
            }
        });
        // Tapping the error or empty view retries the load as a refresh.
        mEmptyView.setOnClickListener(view -> getMusicListData(true));
    }


    private boolean initData() {
        boolean ret = true;
        Intent intent = getIntent();
        if (intent != null) {
            mMusicTag = (JsonMusicTag) getIntent().getSerializableExtra(KEY_TAG);
            mIsFromCamera = intent.getBooleanExtra(KEY_FROM_CAMERA, false);
            // Without a tag there is nothing to request, so onCreate finishes the activity.
            if (mMusicTag == null) {
                ret = false;
            } else {
                setTitle(mMusicTag.name);
                getMusicListData(true);
            }
        } else {
            ret = false;
        }

        return ret;
    }


    private void getMusicListData(boolean isRefresh) {
        // The loading state is shown only when nothing is on screen yet, so a load-more does not
        // hide the existing rows.
        if (mAdapter.isEmpty()) {
            mEmptyView.setState(ErrorView.STATE_LOADING);
        }
        MusicApi.getInstance().getMusicsByTag(mMusicTag.id, mNextCursor, 20).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicList jsonMusicList) {
                        updateView(jsonMusicList);
                        // The cache key is per tag, so each tag keeps its own list. Only the first
                        // page is cached, so the fallback starts from the top of the list.
                        if (isRefresh) {
                            DataCache.getInstance().putAsync(CACHE_KEY + mMusicTag.id, jsonMusicList);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException exception) {
                        // A failed refresh falls back to the cached list
                        if (isRefresh) {
                            getMusicListCache();
                        } else {
                            // A failed load-more keeps the rows already loaded and only ends the
                            // loading footer.
                            mAdapter.setLoadMoreComplete();
                        }
                        // The parent class decides how the error itself is reported.
                        return super.showError(exception);
                    }
                });
    }

    private void getMusicListCache() {
        // A cache hit fills the list as if it were a fresh first page. A miss or a read error
        // passes null, which updateView shows as the error state.
        DataCache.getInstance().getAsync(CACHE_KEY + mMusicTag.id, new CacheCallback<JsonMusicList>() {
            @Override
            public void onSuccess(JsonMusicList jsonMusicList) {
                updateView(jsonMusicList);
            }

            @Override
            public void onError(Exception e) {
                updateView(null);
            }
        });
    }

    /**
     * A null list shows the error state and leaves the cursor unchanged. Otherwise an empty
     * adapter is filled and a non-empty one is appended to. For example, a first page of 20 musics
     * with hasMore true shows 20 rows and keeps load-more on, and the next page is added below
     * them. A first page with no musics shows the empty state.
     */
    private void updateView(JsonMusicList jsonMusicList) {
        if (jsonMusicList != null) {
            mNextCursor = jsonMusicList.cursor;
            if (mAdapter.isEmpty()) {
                mAdapter.setList(jsonMusicList.musics);
            } else {
                mAdapter.addList(jsonMusicList.musics);
                // Only the append path ends a load-more. A first page is never loaded through the
                // footer.
                mAdapter.setLoadMoreComplete();
            }
            if (!mAdapter.isEmpty()) {
                mEmptyView.setState(ErrorView.STATE_NONE);
            } else {
                mEmptyView.setState(ErrorView.STATE_EMPTY);
            }
            // When the server reports no more pages, onLoadMore stops being triggered.
            mAdapter.setLoadMoreEnable(jsonMusicList.hasMore());
        } else {
            mEmptyView.setState(ErrorView.STATE_ERROR);
        }
    }

    @Override
    public void onLoadMore() {
        getMusicListData(false);
    }

    /**
     * Runs on the main thread. finish closes this list once a music cut has been confirmed
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }
}
