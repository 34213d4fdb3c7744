/*
 * Shows music tags as swipeable tabs, each backed by a MusicListFragment. onCreate binds views,
 * reads the camera flag and wires the search bar, retry and page-change statistics. It then loads
 * tags through initTabData and registers for events. Tags come from MusicApi; a usable result
 * builds the pager and is cached, while an empty or failed result falls back to the cached tag
 * list. The first tab receives the musics and cursor that came with the tag response, and later
 * tabs fetch their own. A CutMusicInfoEvent closes the activity, and registration is undone in
 * onDestroy.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.ListUtils;
import com.sina.weibocamera.common.utils.StringUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.view.ErrorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicTabActivity extends BaseActivity {

    /**
     * Also used as the extra key when starting the search and play screens, so the camera flag
     * follows the user through them.
     */
    public static final String KEY_IS_FROM_CAMERA = "key_is_from_camera";

    private static final String CACHE_TAG_LIST = "cache_tag_list";

    @BindView(R.id.search_bar)
    RelativeLayout searchBar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.error_view)
    ErrorView mEmptyView;

    private MyPagerAdapter myPagerAdapter;

    private boolean mIsFromCamera;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_tab);
        ButterKnife.bind(this);

        setTitle(R.string.camera_music);
        setFullscreenSwipeBackEnable(false);

        mIsFromCamera = getIntent().getBooleanExtra(KEY_IS_FROM_CAMERA, false);

        initView();
        initTabData();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void initView() {
        int wpxWidth = getResources().getDisplayMetrics().widthPixels;

        // Forces the tab strip to be at least the screen width.
        tabLayout.setMinimumWidth(wpxWidth);

        searchBar.setOnClickListener(v -> {
            Intent intent = new Intent(MusicTabActivity.this, SearchMusicActivity.class);
            intent.putExtra(KEY_IS_FROM_CAMERA, mIsFromCamera);
            startActivity(intent);
        });
        // Retry reruns the whole tag load, including the cache fallback.
        mEmptyView.setOnClickListener(v -> initTabData());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only fires after refreshTabData has set myPagerAdapter. The title's words from
                // StringUtils.split are joined with no separator and lowercased. An empty result
                // sends no event.
                Vector<String> words = StringUtils.split(myPagerAdapter.getPageTitle(position).toString());
                StringBuilder wordString = new StringBuilder();
                for (String word : words) {
                    wordString.append(word);
                }
                if (!TextUtils.isEmpty(wordString.toString())) {
                    Map<String, String> args = new HashMap<>();
                    args.put("type", wordString.toString().toLowerCase());
                    StatisticsManager.onEvent("10000599", "2012", args);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabData() {
        // State 2 is shown while loading, 0 once tabs are built and 1 when neither network nor
        // cache gave tags.
        mEmptyView.setState(2);

        MusicApi.getInstance().getMusicTags(20)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonMusicTagList>(this) {
                    @Override
                    protected void onSuccess(JsonMusicTagList result) {
                        // A response passes when its musics list is non-empty. The tags are
                        // checked afterwards in refreshTabData.
                        if (ListUtils.isNotEmpty(result.musics)) {
                            refreshTabData(result);
                            // The response is cached only after it has been shown, so the cache
                            // always holds the last response that passed.
                            CacheManager.getInstance().save(CACHE_TAG_LIST, result);
                        } else {
                            getCache();
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        getCache();
                        return super.onError(e);
                    }
                });
    }

    private void getCache() {
        CacheManager.getInstance().load(CACHE_TAG_LIST, new CacheCallback<JsonMusicTagList>() {
            @Override
            public void onSuccess(JsonMusicTagList result) {
                refreshTabData(result);
            }

            @Override
            public void onFailure(Exception e) {
                // A cache miss passes null, which leads to the empty state.
                refreshTabData(null);
            }
        });
    }

    private void refreshTabData(JsonMusicTagList result) {
        if (result != null && result.tags != null && result.tags.size() > 0) {
            // A new adapter is built on each call, so a retry replaces the pages.
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            myPagerAdapter.setData(result);
            pager.setAdapter(myPagerAdapter);
            tabLayout.setupWithViewPager(pager);
            mEmptyView.setState(0);
        } else {
            mEmptyView.setState(1);
        }
    }

    /**
     * Runs on the main thread, so finish is called safely when a cut-music event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent event) {
        finish();
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private JsonMusicTagList list;

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(JsonMusicTagList list) {
            this.list = list;
            if (list != null && list.tags != null) {
                // The offscreen limit equals the tag count, so created tab fragments stay alive,
                // e.g. 5 tags keep 5 pages.
                pager.setOffscreenPageLimit(list.tags.size());
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 gets the preloaded musics and cursor. Every other tab gets just its
            // tag id and loads its own data.
            return position == 0 ? MusicListFragment.getInstance(list.tags.get(position).id, list
                    .nextCursor, list.musics, mIsFromCamera) : MusicListFragment.getInstance(list
                    .tags
                    .get(position).id, mIsFromCamera);
        }

        @Override
        public int getCount() {
            // Reports 0 pages until data with tags has been set.
            return list != null && list.tags != null ? list.tags.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list != null && list.tags != null ? list.tags.get(position).name : super
                    .getPageTitle(position);
        }
    }

    @Override
    public String getPageId() {
        return "10000599";
    }
}
