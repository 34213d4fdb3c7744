/*
 * Shows the music list for one tag in a vertical RecyclerView that pages in more items as the user
 * scrolls. initView reads the tag type, cursor, any preloaded musics and the camera flag from the
 * arguments. It either shows the preloaded list or asks MusicApi for a page. Every page, whether
 * from the network or the cache, goes through updateView. That method adds the items, advances
 * mNextCursor, switches load-more on or off and saves the whole list under a per-type cache key. A
 * failed first load falls back to that cache, and tapping an item opens MusicPlayActivity.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.ListUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

import java.util.ArrayList;
import java.util.Map;

public class MusicListFragment extends BaseFragment implements OnLoadMoreListener {

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CURSOR = "key_cursor";
    private static final String KEY_MUSICS = "key_musics";
    private static final String KEY_FROM_CAMERA = "key_from_camera";

    /**
     * Suffixed with mType so each tag has its own cache entry, e.g. type "hot" gives
     * "music_list_cache_hot".
     */
    private static final String CACHE_KEY = "music_list_cache_";

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerViewEx mRecyclerView;

    private BaseRecyclerCommonAdapter<Music> mAdapter;

    private String mType;
    /**
     * -1 means no cursor was passed in, and 0 means the server has no further page, which turns
     * load-more off.
     */
    private int mNextCursor = -1;
    private boolean mIsFromCamera;
    /**
     * Reused for every save, so its musics is reset on each one to the adapter's current list.
     */
    private JsonMusicList mSaveCacheMusicList = new JsonMusicList();

    /**
     * Passes no cursor and no musics, so initView sees a null list and cursor -1 and fetches the
     * first page itself.
     */
    public static MusicListFragment getInstance(String type, boolean isFromCamera) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putSerializable(KEY_FROM_CAMERA, isFromCamera);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries a page already fetched elsewhere, so the fragment can show it without a first
     * request.
     */
    public static MusicListFragment getInstance(String type, int nextCursor, ArrayList<Music> musics, boolean isFromCamera) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putSerializable(KEY_FROM_CAMERA, isFromCamera);
        args.putSerializable(KEY_MUSICS, musics);
        args.putInt(KEY_CURSOR, nextCursor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_refresh_recycle, container, false);
    }

    @Override
    public void initView(View view) {
        ButterKnife.bind(this, view);

        // Pull-to-refresh stays off, so new data only comes from load-more or from tapping the
        // error view.
        mRefreshLayout.setEnabled(false);

        Bundle bundle = getArguments();
        mType = bundle.getString(KEY_TYPE);
        mNextCursor = bundle.getInt(KEY_CURSOR, -1);
        mIsFromCamera = bundle.getBoolean(KEY_FROM_CAMERA);

        ArrayList<Music> musics = (ArrayList<Music>) bundle.getSerializable(KEY_MUSICS);
        setupAdapter(musics);

        // Example: 20 preloaded musics with cursor 40 skip the request and enable load-more. A
        // null or empty list, or cursor -1, fetches instead.
        if (!ListUtils.isNotEmpty(musics) || mNextCursor == -1) {
            getData(true);
        } else {
            mAdapter.setLoadMoreEnable(mNextCursor != 0);
        }
    }

    private void setupAdapter(ArrayList<Music> musics) {
        mAdapter = new BaseRecyclerCommonAdapter<Music>(mRecyclerView) {
            @Override
            public AdapterItem<Music> createItem(Object o) {
                return new MusicItem();
            }
        };

        mAdapter.setList(musics);
        mAdapter.setOnLoadMoreListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Separates rows with a 2-unit divider drawn in the background colour.
        mRecyclerView.addItemDecoration(new ListItemDecoration(new
                ColorDrawable(ContextCompat.getColor(mContext, R.color.background)), 2));
        mRecyclerView.setAdapter(mAdapter);
        // The tapped Music and the camera flag travel to MusicPlayActivity as intent extras.
        mRecyclerView.setOnItemClickListener((view, position, type) -> {
            Music music = mAdapter.getItem(position);
            Intent intent = new Intent(getContext(), MusicPlayActivity.class);
            intent.putExtra("music", music);
            intent.putExtra(MusicTabActivity.KEY_IS_FROM_CAMERA, mIsFromCamera);
            startActivity(intent);
            // statistics
            Map<String, String> args = new ArrayMap<>();
            args.put("music", music.id);
            StatisticsManager.onEvent("10000599", "2013", args);
        });
        // A retry counts as a refresh, so if it fails it falls back to the cache again.
        mErrorView.setOnClickListener(v -> getData(true));
    }

    /**
     * isRefresh only decides how a failure is handled. The request always uses the current
     * mNextCursor with a page size of 20 and does not reset it.
     */
    private void getData(boolean isRefresh) {
        // The loading state is shown only over an empty list, so a load-more does not hide items
        // already shown.
        if (mAdapter.isEmpty()) {
            mErrorView.setState(2);
        }

        MusicApi.getInstance().getMusicsByTag(mType, mNextCursor, 20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicList result) {
                        updateView(result);
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // A failed first load tries the cache. A failed load-more just ends the
                        // footer and shows a network toast, keeping the list as it is.
                        if (isRefresh) {
                            getCache();
                        } else {
                            mAdapter.setLoadMoreComplete();
                            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        }
                        return super.onError(e);
                    }
                });
    }

    private void getCache() {
        // If the cache load fails, updateView(null) puts an empty list into its error state.
        CacheManager.getInstance().load(CACHE_KEY + mType, new CacheCallback<JsonMusicList>() {

            @Override
            public void onSuccess(JsonMusicList result) {
                updateView(result);
            }

            @Override
            public void onFailure(Exception e) {
                updateView(null);
            }
        });
    }

    /**
     * A null or empty result changes neither the list nor the cursor. An empty list only gets its
     * error view state set, and a filled list only gets its loading footer ended.
     */
    private void updateView(JsonMusicList result) {
        if (result != null && result.musics != null && result.musics.size() > 0) {
            mErrorView.setState(0);
            // The cursor comes from the response, so a server reply of 0 ends paging at the next
            // line.
            mNextCursor = result.nextCursor;
            mAdapter.addList(result.musics);
            mAdapter.notifyDataSetChanged();
            mAdapter.setLoadMoreComplete();
            mAdapter.setLoadMoreEnable(mNextCursor != 0);
            // Saves the full adapter list rather than this page alone, together with the last
            // cursor. A later cache load then restores everything fetched so far.
            mSaveCacheMusicList.musics = (ArrayList<Music>) mAdapter.getList();
            mSaveCacheMusicList.nextCursor = mNextCursor;
            CacheManager.getInstance().save(CACHE_KEY + mType, mSaveCacheMusicList);
        } else {
            if (mAdapter.isEmpty()) {
                mErrorView.setState(1);
            } else {
                mAdapter.setLoadMoreComplete();
            }
        }
    }

    @Override
    public void onLoadMore() {
        getData(false);
    }
}
