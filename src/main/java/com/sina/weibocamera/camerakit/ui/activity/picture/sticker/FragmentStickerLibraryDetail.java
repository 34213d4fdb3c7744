/*
 * Shows the cards of one sticker or frame package in a list, first from a disk cache keyed by the
 * package id and then from the network. The hosting activity passes the id and type as fragment
 * arguments. getSticker reads the cached card list and hands it to refreshData, then calls
 * getNetSticker whether or not the cache read worked; a network success replaces the rows and
 * rewrites the cache. refreshData flattens the cards through handleData into mDataShow, pushes
 * them into the inner adapter, sets the error view and restores the saved scroll position. The
 * scroll position is shared through the activity's static mScrollRecord map.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardOne;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardThree;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardTwo;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardType;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardTypeList;
import com.sina.weibocamera.camerakit.ui.view.StickerLibraryItemView;
import com.sina.weibocamera.common.base.BaseFragment;
import com.sina.weibocamera.common.config.FilePaths;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

public class FragmentStickerLibraryDetail extends BaseFragment {
    /**
     * Stays empty until onCreate reads the "id" argument. It names both the cache file and the
     * scroll record keys, so two fragments with the same id share both.
     */
    private String id = "";
    private static final String LIB = "Lib";

    /**
     * Gets its rows only from initView and notifyData.
     */
    private StickerListAdapter2 stickLibraryListAdapter = new StickerListAdapter2();
    /**
     * Flattened rows, StickerLibraryCardOne and StickerLibraryCardThree objects in display order.
     * Each refresh assigns a new list rather than changing this one.
     */
    private List<Object> mDataShow = new ArrayList<>();
    private ListView mListView;

    private int mType = 1;//1贴纸，2相框

    /**
     * Boxed so that a missing map entry arrives as null, which initView then turns into 0.
     */
    private Integer mSavedPosition;
    private Integer mSavedTop;

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of 1 only survives when no arguments are set. With arguments but no "type"
        // key, getInt returns 0 and getString returns null.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            mType = getArguments().getInt("type");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_list, container, false);
    }

    @Override
    public void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.sticker_library_list);
        stickLibraryListAdapter.setItems(mDataShow);
        mListView.setAdapter(stickLibraryListAdapter);

        // Tapping the error view runs the whole cache-then-network load again.
        mErrorView.setOnClickListener(v -> {
            mErrorView.setState(ErrorView.STATE_LOADING);
            getSticker();
        });
        mErrorView.setState(ErrorView.STATE_LOADING);

        // Restores the position an earlier instance of this tab saved. For example, id "12" reads
        // the keys "12x" and "12y".
        mSavedPosition = StickerLibraryActivity.mScrollRecord.get(id + "x");
        mSavedTop = StickerLibraryActivity.mScrollRecord.get(id + "y");
        mSavedPosition = mSavedPosition == null ? 0 : mSavedPosition;
        mSavedTop = mSavedTop == null ? 0 : mSavedTop;

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Outside the idle state the record stores position 0 together with the current
                // first child's top. Only the idle state updates the fields that refreshData
                // restores from.
                int firstVisiblePosition = 0;
                if (scrollState == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = mListView.getFirstVisiblePosition();
                }
                View topView = mListView == null ? null : mListView.getChildAt(0);
                int top = topView == null ? 0 : topView.getTop();
                StickerLibraryActivity.mScrollRecord.put(id + "x", firstVisiblePosition);
                StickerLibraryActivity.mScrollRecord.put(id + "y", top);
                if (scrollState == SCROLL_STATE_IDLE) {
                    mSavedPosition = firstVisiblePosition;
                    mSavedTop = top;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        getSticker();
    }

    /**
     * 先显示缓存数据，再拉取最新服务器的数据
     */
    public void getSticker() {
        // The path joins tmpDir, "Lib", the id and "tmp.tmp", so each package has its own file;
        // for example, id "7" gives Lib7tmp.tmp.
        DataCache.getInstance().getAsync(FilePaths.tmpDir + LIB + id + "tmp.tmp",
                new CacheCallback<StickerLibraryCardTypeList>() {
                    @Override
                    public void onSuccess(StickerLibraryCardTypeList data) {
                        if (data != null) {
                            refreshData(data.getList());
                        }
                        // The network call follows the cached rows, so the list can refresh twice.
                        getNetSticker();
                    }

                    @Override
                    public void onError(Exception e) {
                        getNetSticker();
                    }
                });
    }

    private void getNetSticker() {
        MusicApi.getInstance().getStickerPackages(id).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<StickerLibraryCardTypeList>(this) {
                    @Override
                    protected void onSuccess(StickerLibraryCardTypeList data) {
                        // A null list here goes into refreshData's empty branch.
                        refreshData(data.getList());
                        // 缓存
                        DataCache.getInstance().putAsync(FilePaths.tmpDir + LIB + id + "tmp.tmp", data, null);
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // The empty list sends refreshData into its empty branch. The error view
                        // then shows error or empty depending on connectivity, but rows already in
                        // mDataShow stay in the adapter.
                        List<StickerLibraryCardType>
                                datas = new ArrayList<>();
                        refreshData(datas);
                        return super.showError(e);
                    }
                });
    }

    private void refreshData(List<StickerLibraryCardType> list) {
        // A non-empty list replaces the rows and hides the error view. A null or empty list keeps
        // the previous rows.
        if (list != null && list.size() > 0) {
            mDataShow = handleData(list);
            notifyData();
            mErrorView.setState(ErrorView.STATE_NONE);
        } else {
            // The fragment's activity is only asked about connectivity while the fragment is
            // attached.
            if (isAdded()) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    mErrorView.setState(ErrorView.STATE_ERROR);
                } else {
                    mErrorView.setState(ErrorView.STATE_EMPTY);
                }
            }
        }
        // Runs after every refresh, cached or network, so the list goes back to the saved position
        // each time.
        mListView.setSelectionFromTop(mSavedPosition, mSavedTop);
        notifyData();
    }

    /**
     * 将卡片数据展示出来，card1数据直接显示，card2数据提取cardOne显示，
     * card3数据生成StickerLibraryCardThree显示
     */
    private List<Object> handleData(List<StickerLibraryCardType> list) {
        List<Object> items = new ArrayList<>();
        // Types are compared as the strings "1", "2" and "3"; any other type, or a null type, is
        // dropped. For example, a type-1 card, a type-2 card holding three entries and a type-3
        // card give five rows.
        for (StickerLibraryCardType card : list) {
            String type = card.getType();
            if ("1".equals(type)) {
                StickerLibraryCardOne one = card.getType1();
                if (one != null) {
                    items.add(one);
                }
            } else if ("2".equals(type)) {
                StickerLibraryCardTwo two = card.getType2();
                if (two != null && two.getData() != null) {
                    List<StickerLibraryCardOne> ones = two.getData();
                    for (StickerLibraryCardOne one : ones) {
                        if (one != null) {
                            items.add(one);
                        }
                    }
                }
            } else if ("3".equals(type)) {
                // A type-3 row is a new object that carries only the card and the name copied from
                // the wrapper.
                StickerLibraryCardThree three = new StickerLibraryCardThree();
                three.setCard(card.getCard());
                three.setName(card.getName());
                items.add(three);
            }
        }
        return items;
    }

    /**
     * The adapter is pointed at mDataShow again because refreshData assigns a new list object.
     */
    public void notifyData() {
        stickLibraryListAdapter.setItems(mDataShow);
        stickLibraryListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new StickerLibraryItemView on every getView call. getItem and getItemId return
     * fixed values.
     */
    public class StickerListAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            // A null item list counts as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private List<Object> items;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i < 0 || i > items.size()) {
                return null;
            }
            Object item = items.get(i);
            // The item, package id, position and type are given both to the constructor and to
            // bind.
            view = new StickerLibraryItemView(getActivity(), item, id, i, mType);
            ((StickerLibraryItemView) view).bind(item, id, i, mType);
            return view;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }
    }
}
