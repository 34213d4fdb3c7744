/*
 * Fills a RecyclerView with three kinds of rows in order: header views from the caller,
 * recommendation cards built from mItemData, then footer views from the caller. The view type
 * tells them apart: headers use their list index from 0, footers use 10 plus their index, and
 * every card uses 20, so onCreateViewHolder can fetch the right header or footer. setData replaces
 * the cards, drops leading recommended items seen within the last day and saves that seen list to
 * DiskCache. addData appends new cards and moves the reload threshold returned by
 * getReLoadThreshold. All card holders share three click listeners, and each card's views are
 * tagged with the card's data index.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.cache.disk.DiskCache;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.FilterManager;
import com.sina.weibocamera.controller.JsonFilterManager;
import com.sina.weibocamera.model.json.JsonFilter;
import com.sina.weibocamera.model.json.JsonHomeRecommend;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.view.RoundedImageView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.ActivityUtils;
import com.weibo.fastimageprocessing.tools.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeRecommendRecyclerAdapter extends RecyclerView.Adapter<HomeRecommendRecyclerAdapter
    .RecommendRecyclerViewHolder> {

    private final static int HEADER = 0;
    /**
     * Caps the number of headers and the number of footers at ten each. Headers use types 0 to 9,
     * footers 10 to 19 and cards 20, so the ranges never overlap.
     */
    private final static int HEADER_TYPE_NUM = 10;
    private final static int ITEM = 20;
    private final static int FOOTER = HEADER_TYPE_NUM;
    /**
     * Least number of items between the start of a batch and the reload threshold.
     */
    private final static int THRESHOLD_OFF = 4;
    /**
     * DiskCache keys for the time of the last save and for the list of recommended items already
     * shown.
     */
    private final static String OUT_OF_DATE_TIME = "HomeRecommendRecyclerAdapter_OutOfDateTime";
    private final static String OUT_OF_DATE_ITEM = "HomeRecommendRecyclerAdapter_OutOfDateItem";
    private ArrayList<View> mHeaders = new ArrayList<>();
    private ArrayList<View> mFooters = new ArrayList<>();
    ArrayList<JsonHomeRecommend.JsonRecommendStatus> mItemData = new ArrayList<>();
    private int mReLoadThreshold = THRESHOLD_OFF;
    /**
     * Recommended items shown before. The constructor loads them when they were saved less than 24
     * hours ago, and setData extends and saves them.
     */
    private ArrayList<JsonHomeRecommend.JsonRecommendStatus> mOutOfDateHotItem = new ArrayList<>();
    /**
     * Placeholder images; one is picked at random on each bind before the real picture loads.
     */
    private final int[]
        mDefaultPics = new int[]{R.drawable.a_home_card_img_default_1, R.drawable.a_home_card_img_default_2,
                R.drawable.a_home_card_img_default_3};

    Context mContext;
    Fragment mFragment;

    public HomeRecommendRecyclerAdapter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        Serializable serializable = DiskCache.getInstance().get(OUT_OF_DATE_TIME);
        // 24*60*60*1000 is 86,400,000 ms. A save made 25 hours ago is past that, so the old list
        // is ignored and every recommended item counts as new again.
        if (serializable != null && System.currentTimeMillis() - ((Long) serializable) < 24 * 60 * 60 * 1000) {
            ArrayList<JsonHomeRecommend.JsonRecommendStatus>
                jsonList =
                (ArrayList<JsonHomeRecommend.JsonRecommendStatus>) DiskCache.getInstance().get(OUT_OF_DATE_ITEM);
            if (jsonList != null && jsonList.size() > 0) {
                mOutOfDateHotItem.addAll(jsonList);
            }
        }
    }

    /**
     * Returns the index of the first picture with a sticker, else the first with a filter, else 0.
     * For pictures [plain, filter, sticker] this gives 2, for [plain, filter, filter] 1, and for
     * all plain 0.
     */
    private int getPicWithSticker(List<JsonPic> list) {
        int position = 0;
        int filterPos = -1;
        for (int i = 0; i < list.size(); i++) {
            JsonPic jsonPic = list.get(i);
            if (!TextUtils.isEmpty(jsonPic.getStickerId())) {
                return i;
            }
            if (filterPos == -1) {
                if (!TextUtils.isEmpty(jsonPic.getFilterId())) {
                    filterPos = i;
                }
            }
        }
        if (filterPos != -1) {
            position = filterPos;
        }
        return position;
    }

    public void addData(ArrayList<JsonHomeRecommend.JsonRecommendStatus> datas) {
        // Items already present, judged by equals, are skipped. With 20 cards and 10 new ones the
        // threshold becomes 20+10/2=25; with 3 new it becomes 20+4=24. The insert notice is offset
        // by the header count because cards follow the headers.
        int startPos = mItemData.size();
        int dataCount = 0;
        for (JsonHomeRecommend.JsonRecommendStatus data : datas) {
            if (!mItemData.contains(data)) {
                mItemData.add(data);
                dataCount++;
            }
        }
        if (dataCount < THRESHOLD_OFF) {
            mReLoadThreshold = startPos + THRESHOLD_OFF;
        } else {
            mReLoadThreshold = startPos + dataCount / 2;
        }
        notifyItemRangeInserted(mHeaders.size() + startPos, dataCount);
    }

    /**
     * A view already present is not added twice. Past ten footers the oldest is dropped, which
     * keeps footer types below the card type. No change is reported to the RecyclerView here.
     */
    public void addFooterView(View v) {
        if (!mFooters.contains(v)) {
            mFooters.add(v);
        }
        if (mFooters.size() > HEADER_TYPE_NUM) {
            mFooters.remove(0);
        }
    }

    public void addHeaderView(View v) {
        if (!mHeaders.contains(v)) {
            mHeaders.add(v);
        }
        if (mHeaders.size() > HEADER_TYPE_NUM) {
            mHeaders.remove(0);
        }
    }

    /**
     * Inserts at the given index. If the cap is then exceeded, the entry at index 0 is removed,
     * and with index 0 that is the view just added.
     */
    public void addHeaderView(View v, int index) {
        if (!mHeaders.contains(v)) {
            mHeaders.add(index, v);
        }
        if (mHeaders.size() > HEADER_TYPE_NUM) {
            mHeaders.remove(0);
        }
    }

    public int getFooterSize() {
        return mFooters.size();
    }

    public int getHeaderSize() {
        return mHeaders.size();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mItemData.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 5 cards, positions 0 and 1 give types 0 and 1, positions 2 to 6 give
        // 20, and position 7 gives 10+7-7=10, the first footer.
        if (position < mHeaders.size()) {
            return HEADER + position;
        } else if (position < mHeaders.size() + mItemData.size()) {
            return ITEM;
        } else {
            return FOOTER + position - (mItemData.size() + mHeaders.size());
        }
    }

    public int getReLoadThreshold() {
        return mReLoadThreshold;
    }

    public boolean hasData() {
        return mItemData.size() > 0;
    }

    @Override
    public void onBindViewHolder(HomeRecommendRecyclerAdapter.RecommendRecyclerViewHolder holder,
                                 int position) {
        // Only cards are bound; header and footer views belong to the caller and are shown as they
        // are.
        if (getItemViewType(position) == ITEM) {
            // Math.random()*3 lies in [0,3), so the cast gives 0, 1 or 2, always a valid index
            // into mDefaultPics.
            int randomNum = ((int) (Math.random() * 3));
            holder.mImage.setImageResource(mDefaultPics[randomNum]);

            int index = position - mHeaders.size();
            JsonHomeRecommend.JsonRecommendStatus status = mItemData.get(index);
            JsonUser user = status.getJsonStatus().getUser();
            // A status with no user gets an empty JsonUser, so the name and avatar setters still
            // receive an object.
            if (user == null) {
                user = new JsonUser();
            }
            holder.mName.setText(user.getName());
            holder.mAvatar.setUser(user);

            if (status.getIsReco()) {
                holder.mLeftTopIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mLeftTopIcon.setVisibility(View.GONE);
            }

            List<JsonPic> picList = status.getJsonStatus().getPics();
            if (picList != null && picList.size() > 0) {
                // The chosen picture index is stored on the status, so later binds show the same
                // picture; a negative value means none has been chosen yet.
                int selectedIndex = status.getSelectedIndex();
                if (selectedIndex < 0) {
                    selectedIndex = getPicWithSticker(picList);
                    status.setSelectedIndex(selectedIndex);
                }
                JsonPic picDetail = picList.get(selectedIndex);
                holder.mImage.setRatio(picDetail.getRatio());
                ImageLoader2.load(picDetail.getOriginal_pic())
                    .maxSize(600).mode(2).into(holder.mImage);
                String filterName = "";
                String filterId = picDetail.getFilterId();
                // The filter name is looked up first in FilterManager and then in
                // JsonFilterManager; an id that parseId cannot read becomes -1.
                if (!TextUtils.isEmpty(filterId)) {
                    Filter filter = FilterManager.getInstance().getFilter(ActivityUtils.parseId(filterId, -1));
                    if (filter == null) {
                        JsonFilter filterMo = JsonFilterManager.getInstance().getJsonFilter(ActivityUtils.parseId
                                (filterId,
                                        -1));
                        if (filterMo != null) {
                            filterName = filterMo.name;
                        }
                    } else {
                        filterName = filter.getName();
                    }
                }
                // A sticker name takes priority over a filter name. With neither, the label row is
                // hidden. Every branch sets its visibility because holders are reused across
                // cards.
                if (!TextUtils.isEmpty(picDetail.getStickerName())) {
                    holder.mProcess1.setVisibility(View.VISIBLE);
                    holder.mTheme1.setText(picDetail.getStickerName());
                } else if (!TextUtils.isEmpty(filterName)) {
                    holder.mProcess1.setVisibility(View.VISIBLE);
                    holder.mTheme1.setText(filterName);
                } else {
                    holder.mProcess1.setVisibility(View.GONE);
                }
            } else {
                holder.mProcess1.setVisibility(View.GONE);
            }

            // Tags hold the index into mItemData, not the adapter position, for the shared click
            // listeners.
            holder.mImage.setTag(index);
            holder.mAvatar.setTag(index);
            holder.mGet1.setTag(index);
        }
    }

    @Override
    public HomeRecommendRecyclerAdapter.RecommendRecyclerViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
        // A header's type equals its index in mHeaders, and a footer's index is its type minus 10.
        // This relies on the lists not changing between getItemViewType and this call.
        if (viewType < HEADER_TYPE_NUM) {
            return new RecommendRecyclerViewHolder(mHeaders.get(viewType), viewType);
        } else if (viewType < ITEM) {
            return new RecommendRecyclerViewHolder(mFooters.get(viewType - HEADER_TYPE_NUM),
                    viewType);
        } else {
            return new RecommendRecyclerViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout
                                    .activity_home_recommend_item, parent,
                            false), viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecommendRecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, headers and footers (types below 20) span every column, while cards
        // keep a single column.
        if (lp != null && getItemViewType(holder.getLayoutPosition()) < ITEM
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                p =
                (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public void setData(ArrayList<JsonHomeRecommend.JsonRecommendStatus> data) {
        if (data != null) {
            mItemData.clear();
            // Leading recommended items already shown before are dropped; new ones are remembered
            for (int i = 0; i < data.size(); i++) {
                // For [R1 seen, R2 new, N3, R1], R1 is removed and i steps back so R2 moves into
                // its slot. R2 is kept and recorded, N3 ends the loop, and the trailing R1 stays.
                // The removal changes the caller's list.
                if (data.get(i).getIsReco()) {
                    if (!mOutOfDateHotItem.contains(data.get(i))) {
                        mOutOfDateHotItem.add(data.get(i));
                        continue;
                    } else {
                        data.remove(i);
                        i--;
                        continue;
                    }
                }
                break;
            }
            mItemData.addAll(data);
            // Saves the seen list and a fresh timestamp, so each setData restarts the 24-hour
            // window the constructor checks.
            DiskCache.getInstance().put(OUT_OF_DATE_ITEM, mOutOfDateHotItem, null);
            DiskCache.getInstance().put(OUT_OF_DATE_TIME,
                    System.
                    currentTimeMillis(), null);
            // Unlike addData, this threshold includes the header rows.
            mReLoadThreshold = mHeaders.size() + THRESHOLD_OFF;
            notifyDataSetChanged();
        }
    }

    /**
     * Each side gets half the horizontal space, so two neighbouring columns together get the full
     * gap. Cards and the last header get mVerticalSpace below; other headers and all footers get 1
     * pixel.
     */
    public static class RecommendRecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private int mVerticalSpace;
        private int mHorizontalSpace;

        public RecommendRecyclerItemDecoration(int mVerticalSpace, int mHorizontalSpace) {
            this.mVerticalSpace = mVerticalSpace;
            this.mHorizontalSpace = mHorizontalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State
                                           state) {
            int pos = parent.getChildAdapterPosition(view);
            int type = parent.getAdapter().getItemViewType(pos);
            int bottomOffset = mVerticalSpace;
            if (type < ITEM && pos != ((HomeRecommendRecyclerAdapter) parent.getAdapter()).getHeaderSize() - 1) {
                bottomOffset = 1;
            }
            outRect.set(mHorizontalSpace / 2, 0, mHorizontalSpace / 2, bottomOffset);
        }
    }


    /**
     * Each listener is created once per adapter with a reference to it and is shared by all card
     * holders.
     */
    View.OnClickListener mImageClickListener = new RecommendImageClickListener(this);

    View.OnClickListener mAvatarClickListener = new RecommendAvatarClickListener(this);

    View.OnClickListener mGetClickListener = new RecommendGetClickListener(this);

    public class RecommendRecyclerViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView mImage;
        public ImageView mLeftTopIcon;
        public UserHeadRoundedImageView mAvatar;
        public TextView mName;
        public RelativeLayout mGuideLayout;

        public RelativeLayout mProcess1;
        public TextView mTheme1;
        public ImageView mGet1;


        /**
         * Only card holders look up child views and attach listeners; header and footer holders
         * leave every field null.
         */
        public RecommendRecyclerViewHolder(View topItemView, int type) {
            super(topItemView);
            if (type == ITEM) {
                mGuideLayout = (RelativeLayout) topItemView.findViewById(R.id.guide_container);
                mImage = (RoundedImageView) topItemView.findViewById(R.id.home_card_image);
                mAvatar = (UserHeadRoundedImageView) topItemView.findViewById(R.id.home_card_user_avatar);
                mLeftTopIcon = (ImageView) topItemView.findViewById(R.id.home_card_left_top_icon);
                mName = (TextView) topItemView.findViewById(R.id.home_card_user_name);
                mProcess1 = (RelativeLayout) topItemView.findViewById(R.id.home_card_process1);
                mGet1 = (ImageView) topItemView.findViewById(R.id.home_card_get1);
                mTheme1 = (TextView) topItemView.findViewById(R.id.home_card_theme1);
                mImage.setOnClickListener(mImageClickListener);
                mAvatar.setOnClickListener(mAvatarClickListener);
                mGet1.setOnClickListener(mGetClickListener);
            }
        }
    }
}
