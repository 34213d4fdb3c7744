/*
 * Shows one sticker library page as a list. getSticker reads the disk cache first when the static
 * ApiConfig.stickerCached flag is set and falls back to the network; a network success saves its
 * result to that cache and sets the flag. Both paths end in refreshData, which flattens the cards
 * through handleData, hands the result to the adapter, switches the empty view and restores the
 * scroll position. The scroll position is kept per id in StickerLibraryActivity.mScrollRecord: the
 * scroll listener writes it and onCreateView reads it back. The page id and item type come from
 * the fragment arguments.
 */
package com.sina.weibocamera.ui.activity.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garlavik.library.core.cache.CacheCallback;
import com.garlavik.library.core.cache.DataCache;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.network.RequestBuilder;
import com.sina.weibocamera.controller.network.request.JsonRequest;
import com.sina.weibocamera.controller.network.response.ApiResponse;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardOne;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardThree;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardTwo;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardType;
import com.sina.weibocamera.model.json.sticker.StickerLibraryCardTypeList;
import com.sina.weibocamera.model.request.GetStickerPackageListParam;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.sticker.StickerItemView;
import com.sina.weibocamera.utils.ApiConfig;

import java.util.ArrayList;
import java.util.List;

public class FragmentStickerLibraryDetail extends Fragment {

    /**
     * The id is part of both the cache file name and the scroll-record keys; if the arguments lack
     * "id", getString returns null and the keys become "nullx" and "nully".
     */
    private String id = "";
    private static final String LIB = "Lib";
    private NoDataBackgroundView mEmptyView;
    private FragmentStickerLibraryDetail.StickerListAdapter stickLibraryListAdapter = new StickerListAdapter();
    private ListView mListView;
    private List<Object> mDataShow = new ArrayList<Object>();

    /**
     * x is the first visible list position and y that row's top offset in pixels; they are boxed
     * so that a missing map entry reads as null.
     */
    private Integer x;
    private Integer y;
    /**
     * Handed to every StickerItemView; onCreateView replaces it with getInt("type"), which yields
     * 0 when the key is absent, so the value 1 holds only when there are no arguments.
     */
    private int mType = 1;

    private void getNetSticker() {
        String url = RequestBuilder.buildUrl(ApiConfig.baseUrl + "/stickers/getStickerPackageList", new GetStickerPackageListParam(id));
        new JsonRequest<StickerLibraryCardTypeList>(url){
            @Override
            protected void onSuccess(ApiResponse<StickerLibraryCardTypeList> response) {
                StickerLibraryCardTypeList typeList = response.data;
                if (typeList != null) {
                    refreshData(typeList.getList());
                    // The cache path is cacheDir + "Lib" + id + "tmp.tmp", e.g. id "5" gives
                    // cacheDir + "Lib5tmp.tmp", the same string getSticker loads.
                    DataCache.getInstance().save(ApiConfig.cacheDir + LIB + id + "tmp.tmp", typeList, null);
                    // The flag is shared by every page, so after any page is saved, other ids also
                    // try the cache first and fall back to the network when the load finds
                    // nothing.
                    ApiConfig.stickerCached = true;
                }
            }

            @Override
            protected void onError(Exception error) {
                // An empty list sends refreshData down its empty branch, which shows the
                // network-error or no-data state.
                List<StickerLibraryCardType> data = new ArrayList<>();
                refreshData(data);
            }
        }.execute();
    }

    /**
     * Keeps card order. Type "1" adds its single card, type "2" unrolls its inner list and skips
     * null entries, and type "3" becomes a header holding the card and name; other types and null
     * payloads are dropped. Example: [1:A, 2:[B, null, C], 3:T] gives [A, B, C, header T].
     */
    private List<Object> handleData(List<StickerLibraryCardType> data) {
        List<Object> result = new ArrayList<Object>();
        for (StickerLibraryCardType o : data) {
            String type = o.getType();
            if ("1".equals(type)) {
                StickerLibraryCardOne data1 = o.getType1();
                if (data1 != null) {
                    result.add(data1);
                }
            } else if ("2".equals(type)) {
                StickerLibraryCardTwo typeData = o.getType2();
                if (typeData != null && typeData.getData() != null) {
                    List<StickerLibraryCardOne> tD = typeData.getData();
                    for (StickerLibraryCardOne j : tD) {
                        if (j != null) {
                            result.add(j);
                        }
                    }
                }
            } else if ("3".equals(type)) {
                StickerLibraryCardThree card3 = new StickerLibraryCardThree();
                card3.setCard(o.getCard());
                card3.setName(o.getName());
                result.add(card3);
            }
        }
        return result;
    }

    /**
     * Needs mListView, mEmptyView, x and y, all of which onCreateView sets before it first calls
     * getSticker.
     */
    private void refreshData(List<StickerLibraryCardType> data) {
        if (data != null && data.size() > 0) {

            mDataShow = handleData(data);
            notifyData();
            mEmptyView.updateState(true);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // The texts are set only while the fragment is attached, because getContext() can be
            // null otherwise; the state update below runs either way.
            if (isAdded()) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mEmptyView.setNetworkText("糟糕，网络好像链接不上了", "重试");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_network);
                } else {
                    mEmptyView.setEmptyText("当前页暂时没有数据", "");
                    mEmptyView.setEmptyPicId(R.drawable.blank_img_null);
                }
            }
            mEmptyView.updateState(false);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The saved position is restored after every refresh, including empty ones.
        mListView.setSelectionFromTop(x, y);
        notifyData();
    }

    /**
     * Cache-or-network entry point, used on creation and by the retry button; a cache error or a
     * null cache result both fall through to getNetSticker.
     */
    public void getSticker() {
        if (ApiConfig.stickerCached) {
            DataCache.getInstance().load(ApiConfig.cacheDir + LIB + id + "tmp.tmp", new CacheCallback<StickerLibraryCardTypeList>() {
                @Override
                public void onLoaded(StickerLibraryCardTypeList data) {
                    if (data != null) {
                        refreshData(data.getList());
                    } else {
                        getNetSticker();
                    }
                }

                @Override
                public void onError(Exception e) {
                    getNetSticker();
                }
            });
        } else {
            getNetSticker();
        }
    }

    /**
     * handleData builds a new list each time, so the adapter must be pointed at mDataShow again
     * before it is told to redraw.
     */
    public void notifyData() {
        stickLibraryListAdapter.setData(mDataShow);
        stickLibraryListAdapter.notifyDataSetChanged();
    }

    public class StickerListAdapter extends BaseAdapter {
        private List<Object> items;

        public void setData(List<Object> data) {
            items = data;
        }

        @Override
        public int getCount() {
            // An adapter without data reports zero rows.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 0 || position > items.size()) {
                return null;
            }
            Object data = items.get(position);
            if (convertView == null) {
                // Each row is a StickerItemView: it is created on first use and rebound when
                // recycled, so the cast holds because this adapter creates nothing else.
                convertView = new StickerItemView(getActivity(), data, id, position, mType);
            } else {
                ((StickerItemView) convertView).bind(data, id, position, mType);
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            id = getArguments().getString("id");
            mType = getArguments().getInt("type");
        }

        View view = inflater.inflate(R.layout.activity_camera_stickerlibrary_list, container, false);
        mListView = (ListView)view.findViewById(R.id.sticker_library_list);
        stickLibraryListAdapter.setData(mDataShow);
        mListView.setAdapter(stickLibraryListAdapter);
        mEmptyView = (NoDataBackgroundView) view.findViewById(R.id.empty_view);
        // The loading state stays on screen until the first refreshData.
        mEmptyView.showLoading();
        mEmptyView.setButtonLisetner(new NoDataBackgroundView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Retry reloads only while the empty view is visible, and it takes the same
                // cache-or-network path.
                if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.showLoading();
                    getSticker();
                }
            }
        });

        x = StickerLibraryActivity.mScrollRecord.get(id + "x");
        y = StickerLibraryActivity.mScrollRecord.get(id + "y");
        // With no saved record the list opens at its top.
        if (x == null) {
            x = 0;
        }
        if (y == null) {
            y = 0;
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int scrollX;
                // The real position is recorded only on idle, and 0 during touch or fling, so the
                // last idle event leaves the true value. Example: idle with item 12 first and its
                // top at -40 stores 12 and -40, later restored by setSelectionFromTop(12, -40).
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollX = mListView.getFirstVisiblePosition();
                } else {
                    scrollX = 0;
                }
                int scrollY = 0;
                if (mListView != null) {
                    View itemView = mListView.getChildAt(0);
                    if (itemView != null) {
                        scrollY = itemView.getTop();
                    }
                }
                StickerLibraryActivity.mScrollRecord.put(id + "x", scrollX);
                StickerLibraryActivity.mScrollRecord.put(id + "y", scrollY);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // The load starts last, because refreshData uses the views and the x and y values set
        // above.
        getSticker();
        return view;
    }
}
