/*
 * Backs a horizontal RecyclerView of mixed entries, each either a single sticker or a sticker
 * package, in one of three modes chosen by mType. Mode 2 keeps an empty placeholder at index 0 and
 * draws sticker entries as frames whose width follows the aspect ratio of their show rect.
 * Highlighting comes from mClickPosition, while mSelectedSPMixedIndex is what a click toggles and
 * what getSelectedJsonSPMixed reads; setSelectedSPMixedIndex sets both, redraws and can scroll. An
 * entry passed to setSelectedItemByJsonSPMixed that is not in the list is inserted near the front
 * and remembered, so setStickers inserts it again after each reload.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.event.ProcessStickerLocateEvent;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.view.RectImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerPackageMixedListAdapter extends RecyclerView.Adapter<StickerPackageMixedListAdapter
        .SPMixedViewHolder> {

    /**
     * Live list handed out by getStickers; in mode 2, index 0 holds the placeholder added by
     * setStickers, so real entries start at 1.
     */
    private List<JsonSPMixed> mSPMixeds = new ArrayList<>();
    /**
     * Index of the current selection, or -1; a click on the already selected position sets it back
     * to -1.
     */
    private int mSelectedSPMixedIndex = -1;

    /**
     * Position drawn as highlighted, or -1; it can differ from mSelectedSPMixedIndex, since
     * setStickerSelectedNothing clears only this one.
     */
    private int mClickPosition = -1;
    /**
     * Only read in mode 2: while false, the placeholder at position 0 is drawn highlighted as the
     * default choice; clicking the placeholder clears it and any other selection sets it.
     */
    private boolean mIsUsedFrame = false;
    private RecyclerView mRecyclerView;
    private int mType;

    private int mStickerNameNormalColor;
    private int mStickerNameSelectedColor;
    private int mDefaultIconWidth;
    private int mDefaultItemWidth;

    /**
     * Entry that was asked for but not found in the list; kept so setStickers can put it back in
     * front after replacing the list.
     */
    private JsonSPMixed mJsonSPMixedFromWeiBo;

    private OnFilterItemListener mOnItemClickListener;

    public StickerPackageMixedListAdapter(RecyclerView recyclerView, Context context, int type, int itemDefaultWidth,
                                          OnFilterItemListener itemClickListener) {
        mRecyclerView = recyclerView;
        mType = type;
        mOnItemClickListener = itemClickListener;
        mStickerNameNormalColor = ContextCompat.getColor(context, R.color.white);
        mStickerNameSelectedColor = ContextCompat.getColor(context, R.color.common_red);

        // The item slot is 3/16 of the given width, e.g. 1080 gives (int)(3240 / 16.0f) = 202; the
        // icon is 3/16 of the width less five 5dp gaps, so if 5dp is 15px, (1080 - 75) * 3 / 16 =
        // 188.4 becomes 188.
        mDefaultItemWidth = (int) (itemDefaultWidth * 3 / 16.0f);
        mDefaultIconWidth = (int) ((itemDefaultWidth - DensityUtil.dpToPx(5.0f) * 5) * 3 / 16.0f);
    }

    /**
     * Searches for an entry with the same id as jsonSPMixed, comparing sticker ids with == or
     * package ids with equals according to the argument's type, and selects it with scrolling. If
     * nothing matches, or the type is neither kind, the loop leaves index at size and the entry is
     * inserted by addFirst instead. Null entries are skipped; a null argument or an empty list
     * does nothing.
     */
    public void setSelectedItemByJsonSPMixed(JsonSPMixed jsonSPMixed, JsonSticker jsonStickerFromWeibo) {

        if (jsonSPMixed == null || mSPMixeds == null || mSPMixeds.size() == 0) {
            return;
        }

        int index;
        for (index = 0; index < mSPMixeds.size(); index++) {

            JsonSPMixed temp = mSPMixeds.get(index);
            if (temp == null) {
                continue;
            }

            if (jsonSPMixed.getType() == JsonSPMixed.TYPE_STICKER) {
                if (temp.getSticker() != null && jsonSPMixed.getSticker().getId() == temp.getSticker().getId()) {
                    break;
                }
            } else if (jsonSPMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                if (temp.getStickerPackage() != null && jsonSPMixed.getStickerPackage().getId().equals(temp
                        .getStickerPackage().getId())) {
                    break;
                }
            }

        }

        // Reaching the end means no match, so the entry is stored for later reloads before being
        // inserted.
        if (index >= mSPMixeds.size()) {
            mJsonSPMixedFromWeiBo = jsonSPMixed;
            addFirst(jsonSPMixed, jsonStickerFromWeibo);
        } else {
            setSelectedSPMixedIndex(index, true);
        }
    }

    /**
     * Inserts the entry after the mode 2 placeholder, or at the head in modes 1 and 3, then
     * selects and scrolls to it; any other mType changes nothing. For a package, a
     * ProcessStickerLocateEvent carrying the entry and the given sticker is posted on the event
     * bus.
     */
    public void addFirst(JsonSPMixed jsonSPMixed, JsonSticker jsonStickerFromWeibo) {
        if (mType == 2) {
            mSPMixeds.add(1, jsonSPMixed);
            setSelectedSPMixedIndex(1, true);

            if (jsonSPMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                EventBusUtils.postEvent(new ProcessStickerLocateEvent(jsonSPMixed, jsonStickerFromWeibo));
            }
        } else if (mType == 1) {
            mSPMixeds.add(0, jsonSPMixed);
            setSelectedSPMixedIndex(0, true);

            if (jsonSPMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                EventBusUtils.postEvent(new ProcessStickerLocateEvent(jsonSPMixed, jsonStickerFromWeibo));
            }
        } else if (mType == 3) {
            mSPMixeds.add(0, jsonSPMixed);
            setSelectedSPMixedIndex(0, true);

            if (jsonSPMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                EventBusUtils.postEvent(new ProcessStickerLocateEvent(jsonSPMixed, jsonStickerFromWeibo));
            }
        }
    }

    /**
     * Selects and highlights index, redraws every row and, when scroll is set, moves the list;
     * mode 2 also sets mIsUsedFrame so the placeholder loses its default highlight. The layout
     * manager is cast to LinearLayoutManager, which the list must therefore use.
     */
    public void setSelectedSPMixedIndex(int index, boolean scroll) {
        if (mType == 2) {
            mIsUsedFrame = true;
        }

        mClickPosition = index;
        mSelectedSPMixedIndex = index;
        notifyDataSetChanged();
        if (mRecyclerView != null && scroll) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Modes 1 and 3 put the selected item flush with the start edge.
            if (mType == 3) {
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            } else if (mType == 1) {
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            } else if (mType == 2) {
                // Mode 2 scrolls to the item before the selection so one neighbour stays in view;
                // selecting index 0 leaves scrollToPosition at -1, and nothing scrolls.
                int scrollOffSet = 0;
                int scrollToPosition = index - 1;
                if (scrollToPosition == 0) {

                    linearLayoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
                } else if (scrollToPosition > 0) {
                    // The offset is taken from the entry before the scroll target; only a
                    // non-square show rect with both sides non-zero moves it from 0. The zero test
                    // comes after the division, which on floats yields NaN or infinity rather than
                    // throwing.
                    JsonSPMixed jsonSPMixed = mSPMixeds.get(scrollToPosition - 1);
                    if (jsonSPMixed != null && jsonSPMixed.getSticker() != null
                            && jsonSPMixed.getSticker().getShowRect() != null) {

                        float width = jsonSPMixed.getSticker().getShowRect().getWidth();
                        float height = jsonSPMixed.getSticker().getShowRect().getHeight();
                        float ratio = width / height;

                        if (height != 0 && width != 0 && ratio != 1.0f) {
                            // The offset is the slot width minus the drawn width minus 5dp: with
                            // icon 188, slot 202, 5dp as 15px and a 200x100 rect, defaultWidth =
                            // ceil(188 * 2) = 376 and the offset is (202 - 376) - 15 = -189.
                            int defaultWidth = (int) Math.ceil(mDefaultIconWidth * width / height);
                            scrollOffSet = (mDefaultItemWidth - defaultWidth) - (int) Math.ceil(DensityUtil.dpToPx
                                    (5.0f));
                        }
                    }

                    linearLayoutManager.scrollToPositionWithOffset(scrollToPosition, scrollOffSet);
                }
            }
        }
    }

    /**
     * Replaces the entries with list, placing the mode 2 placeholder first. A remembered entry
     * from setSelectedItemByJsonSPMixed goes back in through addFirst, which selects it, scrolls
     * and, for a package, posts the event with a null sticker. When list is null the entries stay
     * cleared and no redraw is requested here.
     */
    public void setStickers(List<JsonSPMixed> list) {
        mSPMixeds.clear();
        if (mType == 2) { //加入第一个按钮 “空”
            mSPMixeds.add(0, new JsonSPMixed());
        }

        if (mSPMixeds != null && list != null) {
            mSPMixeds.addAll(list);

            if (mJsonSPMixedFromWeiBo != null) {
                addFirst(mJsonSPMixedFromWeiBo, null);
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Returns the adapter's own list, so a caller's changes show up after the next notify.
     */
    public List<JsonSPMixed> getStickers() {
        return mSPMixeds;
    }

    /**
     * Only modes 1 and 3 report a selection; mode 2 always gets null, as does an index of -1.
     */
    public JsonSPMixed getSelectedJsonSPMixed() {
        if (mType == 1) {
            if (mSPMixeds != null && mSelectedSPMixedIndex != -1) {
                return mSPMixeds.get(mSelectedSPMixedIndex);
            }
        } else if (mType == 3) {
            if (mSPMixeds != null && mSelectedSPMixedIndex != -1) {
                return mSPMixeds.get(mSelectedSPMixedIndex);
            }
        }
        return null;
    }

    public int getSelectIndex() {
        return mSelectedSPMixedIndex;
    }

    /**
     * Clears both the highlight and the selection and sets mIsUsedFrame, so in mode 2 not even the
     * placeholder is drawn highlighted.
     */
    public void setFrameSelectedNothing() {
        mClickPosition = -1;
        mIsUsedFrame = true;
        mSelectedSPMixedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Removes only the highlight; mSelectedSPMixedIndex stays, so the next click on that same item
     * counts as a deselect and reports -1.
     */
    public void setStickerSelectedNothing() {
        mClickPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Only mode 1 fixes the row width here; the other modes size each row in onBindViewHolder.
     */
    @Override
    public SPMixedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spmixed_icon_item, parent, false);

        if (mType == 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = mDefaultItemWidth;
            view.setLayoutParams(layoutParams);
        }

        return new SPMixedViewHolder(view);
    }

    /**
     * Every visibility, width and margin that any branch changes is set again on each bind,
     * because a recycled holder may come from a row of another kind.
     */
    @Override
    public void onBindViewHolder(final SPMixedViewHolder holder, final int position) {

        final RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) holder.mFrameIconView
                .getLayoutParams();
        frameLayoutParams.height = mDefaultIconWidth;
        frameLayoutParams.leftMargin = DensityUtil.dpToPx(2.5f);
        frameLayoutParams.rightMargin = DensityUtil.dpToPx(2.5f);
        frameLayoutParams.topMargin = DensityUtil.dpToPx(7.0f);
        frameLayoutParams.bottomMargin = DensityUtil.dpToPx(5.0f);

        final RelativeLayout.LayoutParams stickerLayoutParams = (RelativeLayout.LayoutParams) holder.mStickerIconView
                .getLayoutParams();
        stickerLayoutParams.height = mDefaultIconWidth;

        final ViewGroup.LayoutParams itemLayoutParams = holder.mItemView.getLayoutParams();

        // Defaults before branching: sticker icon hidden but keeping its space, shop badge gone,
        // name shown.
        holder.mStickerIconView.setVisibility(View.INVISIBLE);
        holder.mStickerShopView.setVisibility(View.GONE);
        holder.mStickerNameView.setVisibility(View.VISIBLE);

        final JsonSPMixed spMixed = mSPMixeds.get(position);
        // The mode 2 placeholder, recognised by position 0 and an empty icon URL, shows a delete
        // icon at default size with no name.
        if (mType == 2 && position == 0 && TextUtils.isEmpty(spMixed.getIconUrl())) { //处理 “空”

            holder.mStickerNameView.setVisibility(View.GONE);
            holder.mStickerIconView.setVisibility(View.VISIBLE);
            holder.mFrameIconView.setVisibility(View.GONE);
            holder.mStickerIconView.setBackgroundResource(R.drawable.album_sticker_background);
            holder.mStickerIconView.setImageResource(R.drawable.camera_tags_button_delete_selector);

            stickerLayoutParams.width = mDefaultIconWidth;
            stickerLayoutParams.leftMargin = DensityUtil.dpToPx(2.5f);
            stickerLayoutParams.rightMargin = DensityUtil.dpToPx(2.5f);
            stickerLayoutParams.topMargin = DensityUtil.dpToPx(7.0f);
            stickerLayoutParams.bottomMargin = DensityUtil.dpToPx(5.0f);
            itemLayoutParams.width = mDefaultItemWidth;
            holder.mStickerIconView.setLayoutParams(stickerLayoutParams);

        } else {

            // In mode 2 the sticker icon is hidden and the frame gets the icon height times the
            // show rect's width-to-height ratio, rounded up, while the row adds 5dp for the two
            // 2.5dp margins. With icon 188, 5dp as 15px and a 200x100 rect, that is frame 376 and
            // row 391; a missing rect or a zero side falls back to the default sizes.
            if (mType == 2) {

                holder.mStickerIconView.setVisibility(View.GONE);
                if (spMixed == null || spMixed.getSticker() == null || spMixed.getSticker().getShowRect() == null) {

                    frameLayoutParams.width = mDefaultIconWidth;
                    stickerLayoutParams.width = mDefaultIconWidth;
                    itemLayoutParams.width = mDefaultItemWidth;

                } else {

                    float width = spMixed.getSticker().getShowRect().getWidth();
                    float height = spMixed.getSticker().getShowRect().getHeight();
                    if (height == 0 || width == 0) {

                        frameLayoutParams.width = mDefaultIconWidth;
                        stickerLayoutParams.width = mDefaultIconWidth;

                        itemLayoutParams.width = mDefaultItemWidth;

                    } else {
                        int defaultWidth = (int) Math.ceil(mDefaultIconWidth * width / height);

                        frameLayoutParams.width = defaultWidth;
                        itemLayoutParams.width = defaultWidth + (int) Math.ceil(DensityUtil.dpToPx(5.0f));
                    }
                }

            } else {

                holder.mStickerNameView.setVisibility(View.VISIBLE);
                frameLayoutParams.width = mDefaultIconWidth;
                stickerLayoutParams.width = mDefaultIconWidth;

                itemLayoutParams.width = mDefaultItemWidth;
            }

            // A package shows its icon on the bag background with the name below, using the
            // entry's name or, if that is empty, the package's own name; a single sticker uses its
            // sticker's name.
            if (spMixed != null) {
                String spMixedName = "";
                RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) holder.mStickerNameView
                        .getLayoutParams();
                if (spMixed.getType() == JsonSPMixed.TYPE_STICKER_PACKAGE) {
                    spMixedName = spMixed.getName();
                    if (TextUtils.isEmpty(spMixedName)) {
                        spMixedName = spMixed.getStickerPackage().getName();
                    }
                    holder.mStickerIconView.setVisibility(View.VISIBLE);
                    holder.mFrameIconView.setVisibility(View.GONE);
                    holder.mStickerIconView.setLayoutParams(stickerLayoutParams);
                    holder.mStickerIconView.setBackgroundResource(R.drawable.album_sticker_bag_background);

                    textLayoutParams.addRule(RelativeLayout.BELOW, R.id.sticker_icon);
                    textLayoutParams.bottomMargin = DensityUtil.dpToPx(7.0f);
                    ImageLoader2.load(spMixed.getIconUrl())
                            .placeholder(R.drawable.camera_paster_default)
                            .into(holder.mStickerIconView);
                } else {
                    spMixedName = spMixed.getSticker().getName();

                    // In mode 2 a sticker is drawn in the frame view, and its name is made
                    // invisible, which still reserves the name's space in the row.
                    if (mType == 2) { //框
                        holder.mStickerNameView.setVisibility(View.INVISIBLE);
                        holder.mStickerIconView.setVisibility(View.GONE);
                        holder.mFrameIconView.setVisibility(View.VISIBLE);
                        holder.mFrameIconView.setBackgroundColor(Color.TRANSPARENT);
                        holder.mFrameIconView.setLayoutParams(frameLayoutParams);

                        ImageLoader2.load(spMixed.getIconUrl())
                                .placeholder(R.drawable.camera_paster_default)
                                .into(holder.mFrameIconView);
                    } else {
                        holder.mStickerIconView.setVisibility(View.VISIBLE);
                        holder.mFrameIconView.setVisibility(View.GONE);

                        holder.mStickerIconView.setBackgroundResource(R.drawable.album_sticker_background);
                        holder.mStickerIconView.setLayoutParams(stickerLayoutParams);
                        textLayoutParams.addRule(RelativeLayout.BELOW, R.id.sticker_icon);
                        textLayoutParams.bottomMargin = DensityUtil.dpToPx(7.0f);
                        ImageLoader2.load(spMixed.getIconUrl())
                                .placeholder(R.drawable.camera_paster_default)
                                .into(holder.mStickerIconView);
                    }
                }
                // An empty name clears text left from an earlier bind; the sign image is loaded
                // for every non-null entry.
                if (!TextUtils.isEmpty(spMixedName)) {
                    holder.mStickerNameView.setText(spMixedName);
                    holder.mStickerNameView.setLayoutParams(textLayoutParams);
                } else {
                    holder.mStickerNameView.setText("");
                }
                ImageLoader2.load(spMixed.getSignUrl()).into(holder.mStickerSignView);
            }
        }


        // A row is highlighted when it is the clicked position, or when it is the mode 2
        // placeholder and no frame has been used; highlighted rows show the marker and the name in
        // the selected colour.
        if (mClickPosition != position && !(mType == 2 && position == 0 && !mIsUsedFrame)) {
            holder.mStickerSelectedView.setVisibility(View.INVISIBLE);
            holder.mStickerNameView.setTextColor(mStickerNameNormalColor);
        } else {
            if (mType == 2 && position == 0 && !mIsUsedFrame) {
                holder.mStickerSelectedView.setVisibility(View.VISIBLE);
            } else if (mType == 2) {
                holder.mStickerSelectedView.setVisibility(View.VISIBLE);
            } else {
                holder.mStickerSelectedView.setVisibility(View.VISIBLE);
            }
            holder.mStickerNameView.setTextColor(mStickerNameSelectedColor);
        }

        // A click on the selected position deselects it (index -1), otherwise selects it; clicking
        // the mode 2 placeholder clears mIsUsedFrame and any other row sets it. The listener gets
        // the new selected index and the clicked position before every row is redrawn.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickPosition = position;
                if (position == mSelectedSPMixedIndex) {
                    mSelectedSPMixedIndex = -1;
                } else {
                    mSelectedSPMixedIndex = position;
                }

                mIsUsedFrame = !(mType == 2 && position == 0);

                mOnItemClickListener.onItemClick(holder, mSelectedSPMixedIndex, position);

                notifyDataSetChanged();
            }
        });

        // The shop badge is given the same params object as the frame view, so it takes the
        // frame's size and margins.
        holder.mStickerShopView.setLayoutParams(frameLayoutParams);
        holder.mItemView.setLayoutParams(itemLayoutParams);
    }

    @Override
    public int getItemCount() {
        return mSPMixeds.size();
    }

    /**
     * Holds the row's views, looked up once by id from spmixed_icon_item.
     */
    public static class SPMixedViewHolder extends RecyclerView.ViewHolder {

        public View mItemView;
        public ImageView mStickerShopView;
        public ImageView mStickerSelectedView;
        public ImageView mStickerIconView;
        public RectImageView mFrameIconView;
        public ImageView mStickerSignView;
        public TextView mStickerNameView;

        public SPMixedViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mStickerShopView = (ImageView) itemView.findViewById(R.id.sticker_shop);
            mStickerSelectedView = (ImageView) itemView.findViewById(R.id.sticker_selected_icon);
            mStickerIconView = (ImageView) itemView.findViewById(R.id.sticker_icon);
            mFrameIconView = (RectImageView) itemView.findViewById(R.id.frame_icon);
            mStickerSignView = (ImageView) itemView.findViewById(R.id.sign_img);
            mStickerNameView = (TextView) itemView.findViewById(R.id.sticker_name);
        }
    }
}
