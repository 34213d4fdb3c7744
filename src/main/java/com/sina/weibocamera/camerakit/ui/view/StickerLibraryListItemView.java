/*
 * Renders one row of a sticker library list as a grid, for either a card of stickers
 * (StickerLibraryCardOne) or a card of package styles (StickerLibraryCardThree). bindData takes a
 * short preview of the card's items and gives the inner adapter both the full list and the
 * preview. When the card has more items than the preview shows, the adapter adds one extra toggle
 * cell. The open or closed state of each row is kept in the static
 * StickerLibraryActivity.mArrowRecord, keyed by fragment id and row position, so the state
 * survives a rebind. onItemClick either flips that state or acts on the tapped item and then
 * finishes the host Activity.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.StickersManager;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardOne;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardThree;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardType;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerLibraryActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerMaskActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerPackageStyleActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerLibraryListItemView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /**
     * Eight background colours for style cells, picked by position modulo 8, so a ninth cell
     * reuses the first colour.
     */
    private int[] mColorIds = {R.color.color_1, R.color.color_2, R.color.color_3,
            R.color.color_4, R.color.color_5, R.color.color_6, R.color.color_7, R.color.color_8};
    /**
     * Assigned by a cast in init, so every constructor needs an Activity as its context; any other
     * Context throws ClassCastException.
     */
    private Activity mContext;
    /**
     * Only StickerLibraryCardOne and StickerLibraryCardThree are handled; with any other value (or
     * null) bindData fills nothing and no adapter is created.
     */
    private Object mObject;
    /**
     * Set only by the five-argument constructor, before init, because initViews reads it to size
     * the grid gaps.
     */
    private int mScreenWidth;
    /**
     * In the sticker branch this is replaced by the card's own list, and onItemClick indexes it by
     * grid position.
     */
    private List<JsonSticker> mStickers = new ArrayList<JsonSticker>();
    private StickLibraryListItemAdapter mStickerLibraryListItemAdapter;
    private GridView mStickerLibraryListItemContent;
    private TextView mStickerLibraryListItemTitleNum;
    private TextView mStickerLibraryListItemTitleText;
    private TextView mStickerLibraryListItemAuthor;
    /**
     * Together with mFragId, this is the key used to read and write the row's open state in
     * StickerLibraryActivity.mArrowRecord.
     */
    private int mPosition;
    private String mFragId;
    /**
     * Only the value 1 allows a sticker tap to open StickerMaskActivity instead of returning a
     * result.
     */
    private int mType;

    /**
     * No card is set, so the bind that init runs draws nothing until setData is called.
     */
    public StickerLibraryListItemView(Context context) {
        super(context);
        init(context);
    }


    /**
     * Fields are assigned before init because init binds at once and needs the card, position and
     * fragment id.
     */
    public StickerLibraryListItemView(Context context, Object object, String fragId, int position, int type) {
        super(context);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mObject = object;
        mPosition = position;
        mFragId = fragId;
        mType = type;
        init(context);
    }

    /**
     * Leaves the fragment id, position and screen width at their defaults.
     */
    public StickerLibraryListItemView(Context context, StickerLibraryCardType object) {
        super(context);
        mObject = object;
        init(context);
    }

    /**
     * Works out how many items to preview, fills the title, count and author views, feeds the full
     * and preview lists to the adapter, then sets the toggle and open state. setOpen must run
     * after setData, because only setOpen copies a list into the adapter's shown data.
     */
    private void bindData() {
        int count = 0;
        int mColumnCount = 7;
        int curCount = 0;
        if (mObject instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne cardOneObject = (StickerLibraryCardOne) mObject;
            count = cardOneObject.getCount();
            curCount = cardOneObject.getShowCount();
            mStickers = cardOneObject.getCards();
            // Preview size is 7 when the count is above 8, otherwise the count itself, and it is
            // then capped by the list size. For example, count 12 with 10 cards gives 7, count 8
            // gives 8, and count 5 with 3 cards gives 3.
            if (count > 0) {
                mColumnCount = count > 8 ? 7 : count;
                if (mStickers == null) {
                    mColumnCount = 0;
                } else if (mStickers.size() < mColumnCount) {
                    mColumnCount = mStickers.size();
                }
                // The size is saved on the card so onItemClick can find the index of the toggle
                // cell when the row is closed.
                cardOneObject.setShowCount(mColumnCount);
                curCount = mColumnCount;
            } else {
                // A count of zero or less reuses the card's stored show count as the preview size,
                // without checking it against the list.
                mColumnCount = curCount;
            }
            String title = cardOneObject.getName();
            mStickerLibraryListItemTitleText.setText(title);
            String count_string = "(" + String.valueOf(count) + ")";
            mStickerLibraryListItemTitleNum.setText(count_string);
            String mAuthor = cardOneObject.getAuthor();
            // The author line is only written when an author is present.
            if (!TextUtils.isEmpty(mAuthor)) {
                mAuthor = getResources().getString(R.string.author) + mAuthor;
                mStickerLibraryListItemAuthor.setText(mAuthor);
            }
            // The tag records the card kind: "1" for stickers, "3" for styles.
            setTag("1");
            // The first bind creates the adapter and attaches it to the grid; later binds on a
            // reused view only swap its lists.
            if (mStickerLibraryListItemAdapter == null) {
                ArrayList<JsonSticker> subStickers = new ArrayList<JsonSticker>();
                for (int i = 0; i < mColumnCount; i++) {
                    subStickers.add(mStickers.get(i));
                }
                mStickerLibraryListItemAdapter = new StickLibraryListItemAdapter(mStickers, subStickers);
                mStickerLibraryListItemContent.setAdapter(mStickerLibraryListItemAdapter);
            } else {
                ArrayList<JsonSticker> subStickers = new ArrayList<JsonSticker>();
                for (int i = 0; i < mColumnCount; i++) {
                    subStickers.add(mStickers.get(i));
                }
                mStickerLibraryListItemAdapter.setData(mStickers, subStickers);
            }
        } else if (mObject instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree cardThreeObject = (StickerLibraryCardThree) mObject;
            String title = cardThreeObject.getName();
            mStickerLibraryListItemTitleText.setText(title);
            count = cardThreeObject.getCount();
            String count_string = "(" + String.valueOf(count) + ")";
            mStickerLibraryListItemTitleNum.setText(count_string);
            mColumnCount = cardThreeObject.getCount() > 8 ? 7 : cardThreeObject.getCount();
            if (cardThreeObject.getCard() == null) {
                mColumnCount = 0;
            } else if (cardThreeObject.getCard().size() < mColumnCount) {
                mColumnCount = cardThreeObject.getCard().size();
            }
            cardThreeObject.setShowCount(mColumnCount);
            curCount = mColumnCount;
            setTag("3");
            if (mStickerLibraryListItemAdapter == null) {
                ArrayList<Object> subStickers = new ArrayList<Object>();
                for (int i = 0; i < mColumnCount; i++) {
                    subStickers.add(cardThreeObject.getCard().get(i));
                }
                mStickerLibraryListItemAdapter = new StickLibraryListItemAdapter(cardThreeObject.getCard(), subStickers);
                mStickerLibraryListItemContent.setAdapter(mStickerLibraryListItemAdapter);
            } else {
                ArrayList<Object> subStickers = new ArrayList<Object>();
                for (int i = 0; i < mColumnCount; i++) {
                    subStickers.add(cardThreeObject.getCard().get(i));
                }
                mStickerLibraryListItemAdapter.setData(cardThreeObject.getCard(), subStickers);
            }
        }
        // The toggle cell appears only when the card reports more items than the preview shows;
        // for example, count 12 with 7 shown adds it, count 5 with 5 shown does not.
        if (mStickerLibraryListItemAdapter != null) {
            if (count > curCount) {
                mStickerLibraryListItemAdapter.setExpandable(true);
            } else {
                mStickerLibraryListItemAdapter.setExpandable(false);
            }
            SparseArray<Boolean> array = StickerLibraryActivity.mArrowRecord.get(mFragId);
            // A fragment with no record, or a position missing from its record, counts as closed.
            boolean isOpen = array == null ? false:array.get(mPosition,false);
            if (!isOpen) {
                mStickerLibraryListItemAdapter.setOpen(false);
            } else {
                mStickerLibraryListItemAdapter.setOpen(true);
                // The fragment's entry is replaced by a new array holding only this position, so
                // each fragment keeps at most one recorded row.
                SparseArray<Boolean> objectObjectHashMap = new SparseArray<>();
                objectObjectHashMap.put(mPosition,true);
                StickerLibraryActivity.mArrowRecord.put(mFragId, objectObjectHashMap);
            }
        }
    }

    private void init(Context context) {
        mContext = (Activity) context;
        UIHelper.inflate(context, R.layout.item_sticker_1, this);
        initViews();
    }

    private void initViews() {
        mStickerLibraryListItemTitleText = (TextView) findViewById(R.id.sticker_library_list_item_title_text);
        mStickerLibraryListItemTitleNum = (TextView) findViewById(R.id.gallery_list_item_title_num);
        mStickerLibraryListItemAuthor = (TextView) findViewById(R.id.stickerlibrary_list_item_author);
        mStickerLibraryListItemContent = (GridView) findViewById(R.id.gallery_list_item_content);
        // Fits four 75dp cells and two 14dp side margins across the screen and splits the leftover
        // width over three gaps. For example, if the screen is 1080px wide and dp2px returns 225
        // and 42, the gap is (1080 - 900 - 84) / 3 = 32px.
        int spacing = (int) ((mScreenWidth - PixelUtil.dp2px(75.0F) * 4 - PixelUtil.dp2px(14.0F) * 2) / 3f);
        mStickerLibraryListItemContent.setHorizontalSpacing(spacing);
        mStickerLibraryListItemContent.setVerticalSpacing(spacing);
        mStickerLibraryListItemContent.setOnItemClickListener(this);
        // Binding here is why the constructors must set mObject before calling init.
        bindData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StickerPackageStyle style;
        int curRow = 0;
        int rowNum = 0;
        if (mObject instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne c = (StickerLibraryCardOne) mObject;
            curRow = c.getShowCount();
            rowNum = mStickers.size();
        } else if (mObject instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree c = (StickerLibraryCardThree) mObject;
            curRow = c.getShowCount();
            rowNum = c.getCard().size();
        }
        // For example, with 7 of 12 items shown, position 7 opens the row; once it is open,
        // position 12 closes it.
        if (mStickerLibraryListItemAdapter.isOpen()) {
            if (position == rowNum) {
                mStickerLibraryListItemAdapter.setOpen(false);
                SparseArray<Boolean> array = new SparseArray<>();
                array.put(mPosition,false);
                StickerLibraryActivity.mArrowRecord.put(mFragId, array);
                return;
            }
        } else {
            if (position == curRow) {
                mStickerLibraryListItemAdapter.setOpen(true);
                SparseArray<Boolean> array = new SparseArray<>();
                array.put(mPosition,true);
                StickerLibraryActivity.mArrowRecord.put(mFragId, array);
                return;
            }
        }
        // From here on, the position indexes a real item in the card's full list, which matches
        // the shown list up to the preview size.
        if (mObject instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne c = (StickerLibraryCardOne) mObject;
            String author = c.getAuthor();
            JsonSticker sticker = mStickers.get(position);
            Intent intent = new Intent();
            // The mask screen opens only when there is an author, StickersManager does not flag
            // the sticker, the sticker's activity flag is "1", and the view was built with type 1.
            if(!TextUtils.isEmpty(author) && !StickersManager.getInstance().isHidePopInfo(sticker) && "1".equals(sticker.getIsActivity()) && mType == 1){
                intent = new Intent(mContext, StickerMaskActivity.class);
                if ((mContext instanceof StickerPackageStyleActivity)) {
                    StickerPackageStyleActivity activity = (StickerPackageStyleActivity) mContext;
                    intent.putExtra("EXTRA_STYLE",activity.getStyle());
                }
                intent.putExtra("EXTRA_STICKER", sticker);
                // With FLAG_ACTIVITY_FORWARD_RESULT, the result set by the mask screen goes to
                // whoever started this Activity, which is then finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                mContext.startActivity(intent);
                StickersManager.getInstance().saveHidePopInfo(sticker);
                mContext.finish();
            }else{
                // Otherwise the sticker goes back as RESULT_OK under "sticker", added to the
                // host's own launch intent when it has one. A StickerPackageStyleActivity host
                // also adds its style under "style".
                Bundle bundle = new Bundle();
                bundle.putSerializable("sticker", sticker);
                if ((mContext instanceof StickerPackageStyleActivity)) {
                    StickerPackageStyleActivity activity = (StickerPackageStyleActivity) mContext;
                    intent = mContext.getIntent();
                    bundle.putSerializable("style",activity.getStyle());
                }
                else if(null != mContext.getIntent()){
                    intent = mContext.getIntent();
                }
                intent.putExtras(bundle);
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            }
        } else if (mObject instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree c = (StickerLibraryCardThree) mObject;
            // Items of a style card are cast to StickerPackageStyle, so any other item type throws
            // ClassCastException here.
            style = (StickerPackageStyle) c.getCard().get(position);
            Intent intent = new Intent(mContext, StickerPackageStyleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", style);
            intent.putExtra("bundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            mContext.startActivity(intent);
            mContext.finish();

            // finish() does not stop this method, so the statistics event with the style's cid as
            // scene_name is still sent after the next screen starts.
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("scene_name",style.getCid());
            StatisticsManager.onEvent(mContext,"1420",hashMap);
        }
    }

    /**
     * Rebinds a reused view to a new card. The screen width and grid spacing from the first build
     * stay the same.
     */
    public void setData(Object data, String fragId, int position, int type) {
        mObject = data;
        mPosition = position;
        mFragId = fragId;
        mType = type;
        bindData();
    }

    /**
     * Holds the full list (mAllData) and the preview (mSubData) as untyped objects, and shows one
     * of them through mData. mData stays empty until setOpen is called.
     */
    public class StickLibraryListItemAdapter extends BaseAdapter {
        List<Object> mData = new ArrayList<Object>();
        Object mAllData, mSubData;

        boolean mIsExpandable;

        boolean mIsOpen;

        public StickLibraryListItemAdapter(Object isPackage, Object data) {
            mAllData = isPackage;
            mSubData = data;
        }

        @Override
        public int getCount() {
            // The extra position is the toggle cell.
            return mIsExpandable ? mData.size() + 1 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the shown data return null, and getView draws null as the toggle
            // cell.
            if (position < mData.size()) {
                return mData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            ViewHolder holder = null;
            // A recycled cell without a holder tag is inflated again rather than reused.
            if (cellView == null || cellView.getTag() == null) {
                cellView = LayoutInflater.from(getContext()).inflate(R.layout.item_sticker, null);
                holder = new ViewHolder();
                cellView.setTag(holder);
            } else {
                holder = (ViewHolder) cellView.getTag();
            }
            holder.imageView = (ImageView) cellView.findViewById(R.id.stickerlibrary_list_item_sticker);
            holder.textView = (TextView) cellView.findViewById(R.id.stickerlibrary_list_open_or_close);
            Object object = getItem(position);
            if (object instanceof JsonSticker) {
                JsonSticker sticker = (JsonSticker) object;
                holder.textView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(sticker.getIconUrl(), holder.imageView);
            } else if (object instanceof StickerPackageStyle) {
                StickerPackageStyle sticker = (StickerPackageStyle) object;
                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setText(sticker.getTitle());
                // Style cells take a colour by position; the cell at index 7 also has its compound
                // drawables cleared below.
                cellView.setBackgroundColor(getResources().getColor(mColorIds[(position) % 8]));
                if (position == 7) {
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (object == null) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // Closed shows the "open" label with its arrow below the text; open shows the
                // "close" label with its arrow above.
                if (!mIsOpen) {
                    holder.textView.setText(R.string.camera_paster_openarrow);
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.camera_paster_openarrow);
                } else {
                    holder.textView.setText(R.string.camera_paster_closearrow);
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_paster_closearrow, 0, 0);
                }
            }
            return cellView;
        }

        public boolean isOpen() {
            return mIsOpen;
        }

        /**
         * Swaps the lists only; what is shown does not change until setOpen copies one of them
         * into mData.
         */
        public void setData(Object data, Object data1) {
            mAllData = data;
            mSubData = data1;
            notifyDataSetChanged();
        }

        public void setExpandable(boolean expandable) {
            mIsExpandable = expandable;
        }

        /**
         * Refills mData with the full list when opening or the preview when closing. Both stored
         * objects must be Lists, because they are cast without a check.
         */
        public void setOpen(boolean isOpen) {
            mIsOpen = isOpen;
            if (mIsOpen) {
                mData.clear();
                mData.addAll((List) (mAllData));
            } else {
                mData.clear();
                mData.addAll((List) (mSubData));
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }

}
