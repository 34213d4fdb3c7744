/*
 * Shows one card of the sticker library as a grid. A card is either a single pack
 * (StickerLibraryCardOne, holding JsonSticker items) or a multi-pack (StickerLibraryCardThree,
 * holding StickerPackageStyle items). refreshCards limits the visible items to the card's count if
 * it is at most 8, or 7 above that, and never more than the list holds. When more items exist, it
 * adds an expand/collapse cell. The expanded state for each list key and section lives in
 * StickerLibraryActivity.mArrowRecord, so a reused view restores it on bind. Tapping the toggle
 * cell flips that state. Tapping a sticker either returns it to the host activity or opens a mask
 * page, and tapping a pack opens its style page. The host finishes after any non-toggle tap on one
 * of the two card types.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerLibraryActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerMaskActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerPackageStyleActivity;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸库的单个单元view
 */
public class StickerLibraryItemView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /** 样式item的背景色 */
    private int[] colorResIds = new int[] {R.color.color_1, R.color.color_2,
                                R.color.color_3, R.color.color_4,
                                R.color.color_5, R.color.color_6,
                                R.color.color_7, R.color.color_8};
    /** 标题 */
    private TextView titleText;
    /** 数量 */
    private TextView numText;
    /** 作者 */
    private TextView authorText;
    /** 贴纸gridview */
    private GridView gridView;
    /** stickerGridAdapter */
    private StickerGridAdapter adapter;

    /** 卡片数据：单包(StickerLibraryCardOne)或多包(StickerLibraryCardThree) */
    private Object data;
    /** 传递过来的activity的上下文 */
    private Activity activity;
    /** 贴纸库的单个贴纸的list */
    private List<JsonSticker> stickers = new ArrayList<JsonSticker>();
    /** 当前所在的sectionposition  */
    private int sectionPosition;
    /** 列表key */
    private String recordKey;
    /** 数据来源 */
    private int sourceType;

    /** 屏幕参数，计算屏幕中间间隔   */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    /**
     * The context must be an Activity, because init casts it.
     */
    public StickerLibraryItemView(Context context, Object data, String key, int sectionPosition, int sourceType) {
        super(context);
        this.data = data;
        this.sectionPosition = sectionPosition;
        this.recordKey = key;
        this.sourceType = sourceType;
        init(context);
    }

    /** 给item view设置数据*/
    public void bind(Object data, String key, int sectionPosition, int sourceType) {
        // Lets a reused view show a different card. refreshCards keeps the existing adapter and
        // only replaces its lists.
        this.data = data;
        this.sectionPosition = sectionPosition;
        this.recordKey = key;
        this.sourceType = sourceType;
        refreshCards();
    }

    private void init(Context context) {
        // 初始化view
        activity = (Activity)context;
        // Inflates the card layout into this view. initViews then finds its children there.
        LayoutUtils.inflate(context, R.layout.item_sticker_1,this);
        initViews();
    }

    /** 初始化view */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.sticker_library_list_item_title_text);
        numText=(TextView) findViewById(R.id.gallery_list_item_title_num);
        authorText = (TextView) findViewById(R.id.stickerlibrary_list_item_author);
        gridView = (GridView) findViewById(R.id.gallery_list_item_content);
        // 计算GridView item之间的间距
        int h = (int) ((screenWidth - (DensityUtil.dpToPx(75f) * 4) - (DensityUtil.dpToPx(14f) * 2)) / 3f);
        gridView.setHorizontalSpacing(h);
        gridView.setVerticalSpacing(h);
        gridView.setOnItemClickListener(this);
        // Fills the grid for the first time from the constructor's data.
        refreshCards();
    }

    /** 根据卡片类型刷新显示 */
    private void refreshCards() {
        // Both stay 0 when the data is neither card type, so no toggle cell is shown.
        int showCount = 0;
        int count = 0;
        if (data instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne cardOne = (StickerLibraryCardOne) data;
            count = cardOne.getCount();
            showCount = cardOne.getShowCount();
            stickers = cardOne.getCards();

            if (count > 0) {
                // A count of 8 or less shows every item. Above 8, seven are shown and the eighth
                // cell is left for the toggle. The result is then capped at the list size; for
                // example, a count of 20 with only 5 stickers gives 5. If the count is 0 or less,
                // the card's stored showCount is used unchanged.
                int showCountTemp = count <= 8 ? count : 7;  // 最后item 是一个功能键
                if (stickers == null) {
                    showCountTemp = 0;
                } else if (stickers.size() < showCountTemp) {
                    showCountTemp = stickers.size();
                }
                // Written back so that onItemClick reads the same number.
                cardOne.setShowCount(showCountTemp);
                showCount = showCountTemp;
            }
            String cardName = cardOne.getName();
            titleText.setText(cardName);
            // For example, "(12)".
            String cardNum = "(" + String.valueOf(count) + ")";
            numText.setText(cardNum);
            String author = cardOne.getAuthor();
            // The author line is the author string resource plus the name, or empty when there is
            // no author.
            if (!TextUtils.isEmpty(author)) {
                String authorName = getResources().getString(R.string.author) + author;
                authorText.setText(authorName);
            } else {
                authorText.setText("");
            }
            //有两种类型，单包对应card_1, 多包对应card3
            this.setTag("1");
            // The first bind creates the adapter, with the full list as the expanded items and the
            // first showCount items as the collapsed ones. Later binds only replace both lists.
            if (adapter == null) {
                List<Object> maxSource = new ArrayList<Object>();
                for (int i = 0; i < showCount; i++) {
                    maxSource.add(stickers.get(i));
                }
                adapter = new StickerGridAdapter(stickers, maxSource);
                gridView.setAdapter(adapter);
            } else {
                List<Object> showSource = new ArrayList<Object>();
                for (int i = 0; i < showCount; i++) {
                    showSource.add(stickers.get(i));
                }
                // setData only notifies. The visible items are rebuilt by setExpanded further
                // down.
                adapter.setData(stickers, showSource);
            }
        } else if (data instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree cardThree = (StickerLibraryCardThree) data;
            titleText.setText(cardThree.getName());
            count = cardThree.getCount();
            String cardNum = "(" +count +")";
            numText.setText(cardNum);
            // The same 8/7 rule and list-size cap apply to multi-pack cards.
            int showCountTemp = count <= 8 ? cardThree.getCount() : 7; // 最后item 是一个功能键。
            if (cardThree.getCard() == null) {
                showCountTemp = 0;
            } else if (cardThree.getCard().size() < showCountTemp) {
                showCountTemp = cardThree.getCard().size();
            }
            cardThree.setShowCount(showCountTemp); // 同步showCount
            showCount = showCountTemp;
            this.setTag("3");
            if (adapter == null) {
                List<Object> showSource = new ArrayList<Object>();
                for (int i = 0; i < showCount; i++) {
                    showSource.add(cardThree.getCard().get(i));
                }
                adapter = new StickerGridAdapter(cardThree.getCard(), showSource);
                gridView.setAdapter(adapter);
            } else {
                List<Object> showSource = new ArrayList<Object>();
                for(int i = 0; i < showCount; i++) {
                    showSource.add(cardThree.getCard().get(i));
                }
                adapter.setData(cardThree.getCard(), showSource);
            }
        }

        // 因为showCount变化了，所需要初始化一下Adapter的arrow属性
        if (adapter != null) {
            // The toggle cell appears only when items are hidden. For example, a count of 12 with
            // 7 shown gives an arrow and a grid of 8 cells.
            if (count > showCount) {
                adapter.setShowArrow(true);
            } else {
                adapter.setShowArrow(false);
            }

            // A missing key or section counts as collapsed.
            Boolean isExpanded = false;
            if(StickerLibraryActivity.mArrowRecord.get(recordKey) != null) {
                isExpanded = StickerLibraryActivity.mArrowRecord.get(recordKey).get(sectionPosition, false);
            }
            if(isExpanded) {
                // The adapter's visible items are filled only by setExpanded, so one branch must
                // always run here. Saving updates only this section in the key's array.
                adapter.setExpanded(true);
                // This array cannot be null here, because isExpanded is true only when the key's
                // entry exists.
                SparseArray<Boolean> array = StickerLibraryActivity.mArrowRecord.get(recordKey);
                array.put(sectionPosition, true);
                StickerLibraryActivity.mArrowRecord.put(recordKey, array);
            } else {
                adapter.setExpanded(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Reads the showCount that refreshCards stored, and the full list size.
        int showCount = 0;
        int totalCount = 0;
        if (data instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne cardOne = ((StickerLibraryCardOne) data);
            showCount = cardOne.getShowCount();
            totalCount = stickers.size();
        } else if (data instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree cardThree = (StickerLibraryCardThree) data;
            showCount = cardThree.getShowCount();
            totalCount = cardThree.getCard().size();
        }
        // The array under recordKey holds every section's state; only this section changes.
        SparseArray<Boolean> array = StickerLibraryActivity.mArrowRecord.get(recordKey);
        // The array is created on the first toggle for this key.
        if (array == null) {
            array = new SparseArray<Boolean>();
        }
        if (adapter.isExpanded()) {
            // With 12 items and 7 shown, the toggle is cell 7 while collapsed and cell 12 while
            // expanded.
            if (position == totalCount) { //totalcount的位置就是收起的位置。
                adapter.setExpanded(false);
                array.put(sectionPosition, false);
                StickerLibraryActivity.mArrowRecord.put(recordKey, array);
                return;
            }
        } else {
            if (position == showCount) {
                adapter.setExpanded(true);
                array.put(sectionPosition, true);
                StickerLibraryActivity.mArrowRecord.put(recordKey, array);
                return;
            }
        }
        // Any other position indexes the card's list directly, because both the expanded and
        // collapsed views list items from the start in order.
        if (data instanceof StickerLibraryCardOne) {
            StickerLibraryCardOne cardOne = (StickerLibraryCardOne) data;
            JsonSticker sticker = stickers.get(position);
            // The mask page opens only for an authored card, a sticker whose activity flag is "1",
            // sourceType 1, and a sticker StickersManager does not report as hidden.
            if (!TextUtils.isEmpty(cardOne.getAuthor())
                && !StickersManager.getInstance().isHidePopInfo(sticker) && "1".equals(sticker.getIsActivity())
                && sourceType == 1) {
                // 活动贴纸，跳转遮罩页
                Intent intent = new Intent(activity, StickerMaskActivity.class);
                if (activity instanceof StickerPackageStyleActivity) {
                    StickerPackageStyle style = ((StickerPackageStyleActivity) activity).getStyle();
                    intent.putExtra("EXTRA_STYLE", style);
                }
                intent.putExtra("EXTRA_STICKER", sticker);
                // FORWARD_RESULT hands the host's pending result target to the new activity, so
                // that page returns the result after the host finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                activity.startActivity(intent);
                // 记录该贴纸
                StickersManager.getInstance().saveHidePopInfo(sticker);
                activity.finish();
            } else {
                // Otherwise the result is returned directly. The launching intent is reused when
                // present, so its extras go back together with the sticker and, on the style page,
                // the style.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("sticker", sticker);
                if (activity instanceof StickerPackageStyleActivity) {
                    StickerPackageStyle style = ((StickerPackageStyleActivity) activity).getStyle();
                    intent = activity.getIntent();
                    bundle.putSerializable("style", style);
                } else {
                    if (activity.getIntent() != null) {
                        intent = activity.getIntent();
                    }
                }

                intent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else if (data instanceof StickerLibraryCardThree) {
            StickerLibraryCardThree cardThree = (StickerLibraryCardThree) data;
            // A multi-pack card's list must hold StickerPackageStyle items, or reading it fails.
            StickerPackageStyle style = cardThree.getCard().get(position);
            // Opens the pack's style page, with the style nested under "bundle", and forwards the
            // result target in the same way.
            Intent intent = new Intent(activity, StickerPackageStyleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", style);
            intent.putExtra("bundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * 贴纸库的adapter（包含单包，多包，style三种）
     */
    public class StickerGridAdapter extends BaseAdapter {
        /** 是否展开 */
        boolean expanded;
        /** 是否有箭头 */
        boolean showArrow;
        /** adapter里面可显示的items */
        List<Object> items = new ArrayList<Object>();
        /**
         * The expanded items are the full list, and the collapsed items are the first showCount of
         * it. Both are cast to List in setExpanded.
         */
        Object expandedItems; //伸展后的Items
        Object collapsedItems; //伸缩型的Items

        /**
         * items stays empty until setExpanded is called.
         */
        public StickerGridAdapter(Object expandedItems, Object collapsedItems) {
            this.expandedItems = expandedItems;
            this.collapsedItems = collapsedItems;
        }

        /**
         * items is not rebuilt here, so a later setExpanded call is needed.
         */
        public void setData(Object expandedI, Object collapsedI) {
            this.expandedItems = expandedI;
            this.collapsedItems = collapsedI;
            notifyDataSetChanged();
        }

        public void setShowArrow(boolean hasArrow) {
            this.showArrow = hasArrow;
        }

        /**
         * Copies either list into items, so items is a snapshot taken at the last call.
         */
        public void setExpanded(boolean expand) {
            this.expanded = expand;
            if (expand) {
                items.clear();
                items.addAll(((List<?>) expandedItems));
            } else {
                items.clear();
                items.addAll(((List<?>) collapsedItems));
            }
            notifyDataSetChanged();
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * The toggle cell adds one position after the items.
         */
        @Override
        public int getCount() {
            // 有箭头时多出一个功能项
            return showArrow ? (items.size() + 1) : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the items returns null, and getView draws that as the toggle cell.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A view is reused only if it already carries a holder.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_sticker, null);
                viewHolder = new ViewHolder();
                // The inflated background is saved once, so that restoring it below undoes a style
                // cell's colour when the view is reused.
                viewHolder.background = convertView.getBackground();
                convertView.setTag(viewHolder);
            }
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.stickerlibrary_list_item_sticker);
            viewHolder.label = (TextView) convertView.findViewById(R.id.stickerlibrary_list_open_or_close);
            // The label's original drawables are saved once and reapplied each time. This undoes
            // the arrow icon or cleared drawables left by a previous binding.
            if (viewHolder.labelDrawables == null) {
                viewHolder.labelDrawables = viewHolder.label.getCompoundDrawables();
            }
            convertView.setBackgroundDrawable(viewHolder.background);
            Drawable[] d = viewHolder.labelDrawables;
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);

            Object bean = getItem(position);
            if (bean instanceof JsonSticker) {
                JsonSticker sticker = (JsonSticker) bean;
                viewHolder.label.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(sticker.getIconUrl(), viewHolder.icon);
            } else if (bean instanceof StickerPackageStyle) {
                StickerPackageStyle style = (StickerPackageStyle) bean;
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.label.setText(style.getTitle());

                // Colours cycle through eight entries. For example, position 9 uses index 1.
                convertView.setBackgroundColor(getResources().getColor(colorResIds[position % 8]));
                // The cell at position 7 shows no label drawables.
                if (position == 7) {
                    viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (bean == null) {
                // 展开/收起按钮
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.GONE);
                // While collapsed, the label shows the open text with its arrow below. While
                // expanded, it shows the close text with its arrow above.
                if (!expanded) { //默认情况是关闭的
                    viewHolder.label.setText(R.string.camera_paster_openarrow);
                    viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.camera_paster_openarrow);
                } else {
                    viewHolder.label.setText(R.string.camera_paster_closearrow);
                    viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_paster_closearrow, 0, 0);
                }

            }
            return convertView;
        }

        /**
         * Cached per inflated view through its tag.
         */
        class ViewHolder {
            ImageView icon;
            TextView label;
            Drawable background;
            Drawable[] labelDrawables;
        }
    }
}
