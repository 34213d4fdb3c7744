/*
 * Binds a horizontal strip of sticker and sticker-package cells whose layout depends on mType. In
 * types 1 and 2, adapter position 0 is a shop cell and data items start at position 1; in type 3,
 * positions map straight onto mSPMixeds. Type 2 also keeps a blank placeholder at list index 0,
 * drawn as a cancel cell, and sizes each sticker cell from its show rect's aspect ratio. Clicks
 * and the selection, setStickers and addFirst methods change mClickPosition, mSelectedSPMixedIndex
 * and mIsUsedFrame, then call notifyDataSetChanged so every cell redraws its highlight. An item
 * that cannot be found in the list is inserted at the front and remembered, so later reloads add
 * it again.
 */
package com.sina.weibocamera.ui.adapter;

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

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.event.ProcessStickerLocateEvent;
import com.sina.weibocamera.model.event.ShowStickerPackageEvent;
import com.sina.weibocamera.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.model.json.sticker.JsonSticker;
import com.sina.weibocamera.ui.view.RectImageView;
import com.sina.weibocamera.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StickerPackageMixedListAdapter extends RecyclerView.Adapter<StickerPackageMixedListAdapter.SPMixedViewHolder> {

    /**
     * Holds data items only, since the shop cell has no entry. In types 1 and 2, adapter position
     * p reads index p - 1. In type 2, index 0 is the blank placeholder that setStickers adds.
     */
    private List<JsonSPMixed> mSPMixeds = new ArrayList<>();
    private RecyclerView mRecyclerView;

    private ItemClickListener mOnItemClickListener;
    /**
     * Adapter position last chosen by a click or a setter, or -1. A second click on the same
     * position resets it to -1, and this value is what the click listener receives.
     */
    private int mSelectedSPMixedIndex = -1;
    /**
     * Adapter position drawn with a border and the selected name colour, or -1. Unlike
     * mSelectedSPMixedIndex, repeat clicks do not toggle it.
     */
    private int mClickPosition = -1;

    private int mStickerNameNormalColor;
    private int mStickerNameSelectedColor;

    private int mDefaultItemWidth;
    private int mDefaultIconWidth;
    /**
     * Used only in type 2. While it is false, the cancel cell at position 1 is drawn selected.
     * Clicking any other cell or calling setSelectedSPMixedIndex sets it true.
     */
    private boolean mIsUsedFrame = false;

    /**
     * Item that setSelectedItemByJsonSPMixed could not find in the list; setStickers inserts it at
     * the front again after each reload.
     */
    private JsonSPMixed mJsonSPMixedFromWeiBo;
    /**
     * Chooses the layout mode: 3 has no shop cell; 2 adds the cancel cell and aspect-based widths;
     * 1 fixes the item width when views are created.
     */
    private int mType;

    public StickerPackageMixedListAdapter(RecyclerView recyclerView, Context context, int type, int itemWidthWithoutSpace, ItemClickListener onItemClickListener) {
        this.mRecyclerView = recyclerView;
        this.mType = type;
        this.mOnItemClickListener = onItemClickListener;
        mStickerNameNormalColor = ContextCompat.getColor(context, R.color.color_sticker_name_normal);
        mStickerNameSelectedColor = ContextCompat.getColor(context, R.color.color_sticker_name_selected);
        // Both widths are 3/16 of the given space, and the icon width first subtracts five 5dp
        // gaps. For example, with 1080px and 5dp as 15px: item = 3*1080/16 = 202 and icon = (1080
        // - 75)*3/16 = 188.
        mDefaultItemWidth = (int) (3 * itemWidthWithoutSpace / 16f);
        mDefaultIconWidth = (int) ((itemWidthWithoutSpace - DensityUtils.dipToPx(5) * 5) * 3 / 16f);
    }

    @Override
    public SPMixedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spmixed_icon_item, viewGroup, false);
        // Type 1 fixes the width here because it never changes; the other types set it on every
        // bind.
        if (mType == 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = mDefaultItemWidth;
            view.setLayoutParams(layoutParams);
        }
        return new SPMixedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SPMixedViewHolder holder, final int position) {
        // Holders are recycled and the package branch below rewrites these margins and sizes, so
        // the defaults are restored at the start of each bind, before any branch runs.
        RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams) holder.mStickerIconView.getLayoutParams();
        layoutParamsIcon.height = mDefaultIconWidth;
        layoutParamsIcon.leftMargin = (int) DensityUtils.dipToPx(5 / 2f);
        layoutParamsIcon.rightMargin = (int) DensityUtils.dipToPx(5 / 2f);
        layoutParamsIcon.topMargin = (int) DensityUtils.dipToPx(7f);
        layoutParamsIcon.bottomMargin = (int) DensityUtils.dipToPx(5f);
        RelativeLayout.LayoutParams layoutParamsPackage = (RelativeLayout.LayoutParams) holder.mStickerPackageBgView.getLayoutParams();
        layoutParamsPackage.height = mDefaultIconWidth;

        ViewGroup.LayoutParams layoutParams = holder.mItemView.getLayoutParams();

        // Shop cell: everything but the shop image is hidden, and the click listener is dropped so
        // a recycled holder cannot report an item click.
        if (position == 0 && mType != 3) {
            holder.itemView.setOnClickListener(null);
            holder.mStickerShopView.setVisibility(View.VISIBLE);
            holder.mStickerNameView.setVisibility(View.INVISIBLE);
            holder.mStickerPackageBgView.setVisibility(View.INVISIBLE);
            holder.mStickerIconView.setVisibility(View.INVISIBLE);
            layoutParamsIcon.width = mDefaultIconWidth;
            layoutParams.width = mDefaultItemWidth;
            holder.mStickerIconView.setLayoutParams(layoutParamsIcon);
        } else {
            holder.mStickerShopView.setVisibility(View.GONE);
            holder.mStickerNameView.setVisibility(View.VISIBLE);
            // Skips past the shop cell; type 3 has none.
            int refPosition = mType != 3 ? position - 1 : position;
            final JsonSPMixed jsonSPMixed = mSPMixeds.get(refPosition);

            // 取消高亮按钮
            if (mType == 2 && refPosition == 0 && TextUtils.isEmpty(jsonSPMixed.getIconUrl())) {
                // The placeholder cell shows the delete drawable on a transparent background at
                // default sizes, with the name and package background hidden.
                holder.mStickerNameView.setVisibility(View.GONE);
                holder.mStickerPackageBgView.setVisibility(View.GONE);
                holder.mStickerIconView.setVisibility(View.VISIBLE);
                holder.mStickerIconView.setBackgroundColor(0x00000000);
                holder.mStickerIconView.setImageResource(R.drawable.selector_camera_sticker_delete);

                layoutParamsIcon.width = mDefaultIconWidth;
                layoutParamsIcon.leftMargin = layoutParamsIcon.rightMargin = (int) DensityUtils.dipToPx(5 / 2f);
                layoutParamsIcon.topMargin = (int) DensityUtils.dipToPx(7f);
                layoutParamsIcon.bottomMargin = (int) DensityUtils.dipToPx(5f);
                layoutParams.width = mDefaultItemWidth;
                holder.mStickerIconView.setLayoutParams(layoutParamsIcon);

            } else {
                // Real items get a grey backing. The cancel branch above makes it transparent, so
                // it must be set again on recycled holders.
                holder.mStickerIconView.setBackgroundColor(Color.parseColor("#aeafb2"));
                if (mType == 2) {
                    holder.mStickerNameView.setVisibility(View.GONE);
                    holder.mStickerPackageBgView.setVisibility(View.GONE);
                    if (jsonSPMixed != null && jsonSPMixed.getSticker() != null && jsonSPMixed.getSticker().getShowRect() != null) {
                        float w = jsonSPMixed.getSticker().getShowRect().getWidth();
                        float h = jsonSPMixed.getSticker().getShowRect().getHeight();
                        if (h == 0 || w == 0) {
                            layoutParamsIcon.width = mDefaultIconWidth;
                            layoutParamsPackage.width = mDefaultIconWidth;
                            layoutParams.width = mDefaultItemWidth;
                        } else {
                            // Keeps the show rect's aspect ratio at the fixed icon height, and the
                            // cell adds 5dp. For example, w 200, h 100 and icon 188 give an icon
                            // of 376 and a cell of 376 plus 5dp.
                            int width = (int) Math.ceil(w * mDefaultIconWidth / h);
                            layoutParamsIcon.width = width;
                            layoutParams.width = width + (int) Math.ceil(DensityUtils.dipToPx(5 / 1f));
                        }
                    } else {
                        layoutParamsIcon.width = mDefaultIconWidth;
                        layoutParamsPackage.width = mDefaultIconWidth;
                        layoutParams.width = mDefaultItemWidth;
                    }
                } else {
                    holder.mStickerNameView.setVisibility(View.VISIBLE);
                    layoutParamsIcon.width = mDefaultIconWidth;
                    layoutParamsPackage.width = mDefaultIconWidth;
                    layoutParams.width = mDefaultItemWidth;
                }

                if (jsonSPMixed != null) {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.mStickerNameView.getLayoutParams();
                    String name;
                    // A type 2 item is a package: its name falls back to the package's own name,
                    // the package background is shown, and the icon shrinks by 5dp into the
                    // top-left corner with 5dp right and bottom margins.
                    if (jsonSPMixed.getType() == 2) {
                        name = jsonSPMixed.getName();

                        if (TextUtils.isEmpty(name)) {
                            name = jsonSPMixed.getStickerPackage().getName();
                        }

                        holder.mStickerPackageBgView.setVisibility(View.VISIBLE);
                        holder.mStickerPackageBgView.setLayoutParams(layoutParamsPackage);
                        layoutParamsIcon.width = layoutParamsIcon.height = mDefaultIconWidth - (int) DensityUtils.dipToPx(5);
                        layoutParamsIcon.bottomMargin = layoutParamsIcon.rightMargin = (int) DensityUtils.dipToPx(5);
                        layoutParamsIcon.leftMargin = 0;
                        layoutParamsIcon.topMargin = 0;
                        holder.mStickerIconView.setLayoutParams(layoutParamsIcon);
                        layoutParams1.addRule(RelativeLayout.BELOW, R.id.sticker_icon);
                        layoutParams1.bottomMargin = (int) DensityUtils.dipToPx(0);
                    } else {
                        // Any other type is read as a single sticker, so getSticker must not
                        // return null here.
                        name = jsonSPMixed.getSticker().getName();

                        holder.mStickerPackageBgView.setVisibility(View.GONE);
                        holder.mStickerIconView.setLayoutParams(layoutParamsIcon);
                        layoutParams1.addRule(RelativeLayout.BELOW, R.id.sticker_icon);
                        layoutParams1.bottomMargin = (int) DensityUtils.dipToPx(5);
                    }

                    holder.mStickerNameView.setText(name);
                    // setText always runs, so an empty name clears a recycled holder, but the name
                    // layout is applied only when there is text.
                    if (!TextUtils.isEmpty(name)) {
                        holder.mStickerNameView.setLayoutParams(layoutParams1);
                    }

                    holder.mStickerIconView.setVisibility(View.VISIBLE);
                    com.garlavik.library.image.ImageLoader2.load(jsonSPMixed.getIconUrl()).placeholder(R.drawable.camera_paster_default).into(holder.mStickerIconView);
                    com.garlavik.library.image.ImageLoader2.load(jsonSPMixed.getSignUrl()).into(holder.mStickerSignView);
                }
            }

            // A cell is highlighted when it is the clicked position, or when it is the type 2
            // cancel cell while no frame is used. Only the cancel case also sets the selected
            // state.
            if (mClickPosition == position || (mType == 2 && position == 1 && !mIsUsedFrame)) {
                holder.mStickerIconView.setShowBorder(true);
                holder.mStickerIconView.setSelected(mType == 2 && position == 1 && !mIsUsedFrame);
                holder.mStickerNameView.setTextColor(mStickerNameSelectedColor);
            } else {
                holder.mStickerIconView.setShowBorder(false);
                holder.mStickerIconView.setSelected(false);
                holder.mStickerNameView.setTextColor(mStickerNameNormalColor);
            }

            // The listener captures this bind's position; the full rebind after every change keeps
            // that position current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickPosition = position;
                    // Clicking the selected cell again clears the selection, so the listener may
                    // receive -1 together with the clicked position.
                    if (position == mSelectedSPMixedIndex) {
                        mSelectedSPMixedIndex = -1;
                    } else {
                        mSelectedSPMixedIndex = position;
                    }

                    // Only the type 2 cancel cell marks the frame as unused.
                    mIsUsedFrame = !((mType == 2) && (position == 1));
                    mOnItemClickListener.onItemClick(holder, mSelectedSPMixedIndex, position);
                    // A full rebind is needed so the previously highlighted cell also loses its
                    // border.
                    notifyDataSetChanged();
                }
            });
        }

        // Runs for every branch: the shop image shares the icon's layout, and the root gets the
        // width chosen above.
        holder.mStickerShopView.setLayoutParams(layoutParamsIcon);
        holder.mItemView.setLayoutParams(layoutParams);
    }

    /**
     * Finds the given item by sticker id for type 1 items or by package id for type 2 items, then
     * selects it with scrolling. A package match also posts ShowStickerPackageEvent, which reads
     * jsonSticker's id, so jsonSticker must be non-null in that case. On an empty list it returns
     * without remembering the item.
     */
    public void setSelectedItemByJsonSPMixed(JsonSPMixed jsonSPMixed, JsonSticker jsonSticker) {
        if (jsonSPMixed == null || mSPMixeds == null || mSPMixeds.size() == 0) {
            return;
        }
        int i = 0;
        for (; i < mSPMixeds.size(); i++) {
            JsonSPMixed sticker = mSPMixeds.get(i);
            if (sticker != null) {
                if (jsonSPMixed.getType() == 1) {
                    if (sticker.getSticker() != null && jsonSPMixed.getSticker().getId() == sticker.getSticker().getId()) {
                        break;
                    }

                } else if (jsonSPMixed.getType() == 2) {
                    if (sticker.getStickerPackage() != null && jsonSPMixed.getStickerPackage().getId().equals(sticker.getStickerPackage().getId())) {
                        EventBus.getDefault().post(new ShowStickerPackageEvent(sticker.getStickerPackage().getId(), jsonSticker.getId()));
                        break;
                    }
                }
            }
        }

        // The loop ran to the end without a match, so the item is remembered and inserted at the
        // front, which also selects it.
        if (i >= mSPMixeds.size()) {
            mJsonSPMixedFromWeiBo = jsonSPMixed;
            addFirst(jsonSPMixed, jsonSticker);
            return;
        }

        setSelectedSPMixedIndex(i, true);
    }

    /**
     * Takes a list index and turns it into an adapter position by skipping the shop cell. The
     * scroll puts the cell before it at the left edge, and the layout manager cast requires a
     * LinearLayoutManager.
     */
    public void setSelectedSPMixedIndex(int referIndex, boolean isScroll) {
        if (mType != 3) {
            referIndex++;
        }
        if (mType == 2) {
            // Choosing an item ends the cancel cell's highlight.
            mIsUsedFrame = true;
        }
        mClickPosition = referIndex;
        mSelectedSPMixedIndex = referIndex;
        notifyDataSetChanged();

        if (mRecyclerView != null && isScroll) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (mType == 3) {
                linearLayoutManager.scrollToPositionWithOffset(referIndex, 0);
            } else if (mType == 1) {
                linearLayoutManager.scrollToPositionWithOffset(referIndex - 1, 0);
            } else if (mType == 2) {
                // pos is the adapter position of the previous cell, and pos - 1 is that cell's
                // list index.
                int pos = referIndex - 1;
                if (pos == 0) {
                    linearLayoutManager.scrollToPositionWithOffset(pos, 0);
                } else if (pos > 0) {
                    JsonSPMixed jsonSPMixed = mSPMixeds.get(pos - 1);
                    int offset = 0;
                    if (jsonSPMixed != null && jsonSPMixed.getSticker() != null && jsonSPMixed.getSticker().getShowRect() != null) {
                        float w = jsonSPMixed.getSticker().getShowRect().getWidth();
                        float h = jsonSPMixed.getSticker().getShowRect().getHeight();
                        if (h != 0 && w != 0 && w / h * 0.1f != 1) {
                            int width = (int) Math.ceil(mDefaultIconWidth * w / h);
                            // A negative offset pushes the previous, wider cell to the left so
                            // that exactly mDefaultItemWidth of it stays visible. For example,
                            // item 202, width 376 and 5dp as 15 give an offset of 202 - 376 - 15 =
                            // -189, so the 391px cell shows 202px.
                            offset = mDefaultItemWidth - width - (int) Math.ceil(DensityUtils.dipToPx(5 / 1f));
                        }
                    }
                    linearLayoutManager.scrollToPositionWithOffset(pos, offset);
                }
            }
        }
    }

    /**
     * Replaces all items. Type 2 first gets a fresh blank placeholder at index 0 for the cancel
     * cell. A remembered item is added again through addFirst with a null sticker, which also
     * selects it and scrolls to it. If stickers is null, the list is cleared but no change is
     * notified.
     */
    public void setStickers(List<JsonSPMixed> stickers) {
        // clean
        mSPMixeds.clear();
        if (mType == 2) {
            JsonSPMixed jsonSPMixed = new JsonSPMixed();
            mSPMixeds.add(0, jsonSPMixed);
        }

        // add
        if (mSPMixeds != null && stickers != null) {
            mSPMixeds.addAll(stickers);
            if (mJsonSPMixedFromWeiBo != null) {
                addFirst(mJsonSPMixedFromWeiBo, null);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts just after the fixed leading entries (index 1 in type 2, past the placeholder, and
     * index 0 otherwise), selects it and scrolls to it. For packages it also posts
     * ProcessStickerLocateEvent. Any other mType leaves the list unchanged.
     */
    public void addFirst(JsonSPMixed jsonSPMixed, JsonSticker jsonSticker) {
        if (mType == 2) {
            mSPMixeds.add(1, jsonSPMixed);
            setSelectedSPMixedIndex(1, true);
            if (jsonSPMixed.getType() == 2) {
                EventBus.getDefault().post(new ProcessStickerLocateEvent(jsonSPMixed, jsonSticker));
            }

        } else if (mType == 1) {
            mSPMixeds.add(0, jsonSPMixed);
            setSelectedSPMixedIndex(0, true);
            if (jsonSPMixed.getType() == 2) {
                EventBus.getDefault().post(new ProcessStickerLocateEvent(jsonSPMixed, jsonSticker));
            }

        } else if (mType == 3) {
            mSPMixeds.add(0, jsonSPMixed);
            setSelectedSPMixedIndex(0, true);
            if (jsonSPMixed.getType() == 2) {
                EventBus.getDefault().post(new ProcessStickerLocateEvent(jsonSPMixed, jsonSticker));
            }
        }
    }

    /**
     * Clears only the highlight. mSelectedSPMixedIndex stays, so the next click on that cell still
     * toggles it off.
     */
    public void setStickerSelectedNothing() {
        mClickPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Clears all selection; with mIsUsedFrame true, the type 2 cancel cell is not highlighted
     * either.
     */
    public void setFrameSelectedNothing() {
        mClickPosition = -1;
        mIsUsedFrame = true;
        mSelectedSPMixedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it reach the
     * adapter without any notification.
     */
    public List<JsonSPMixed> getStickers() {
        return mSPMixeds;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the shop cell, except in type 3.
        return mType == 3 ? mSPMixeds.size() : mSPMixeds.size() + 1;
    }

    /**
     * Maps the stored adapter position back to a list index; type 2 always returns null.
     */
    public JsonSPMixed getSelectedJsonSPMixed() {
        if (mType == 1) {
            return mSPMixeds == null || mSelectedSPMixedIndex == -1 ? null : mSPMixeds.get(mSelectedSPMixedIndex - 1);
        } else if (mType == 3) {
            return mSPMixeds == null || mSelectedSPMixedIndex == -1 ? null : mSPMixeds.get(mSelectedSPMixedIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns an adapter position, not a list index, or -1.
     */
    public int getSelectIndex() {
        return mSelectedSPMixedIndex;
    }

    /**
     * Caches the child views of spmixed_icon_item. mItemView is the root, whose width is set on
     * each bind.
     */
    public static class SPMixedViewHolder extends RecyclerView.ViewHolder {
        public View mItemView;
        public ImageView mStickerShopView;
        public ImageView mStickerPackageBgView;
        public RectImageView mStickerIconView;
        public ImageView mStickerSignView;
        public TextView mStickerNameView;

        public SPMixedViewHolder(View view) {
            super(view);
            mItemView = view;
            mStickerShopView = (ImageView) view.findViewById(R.id.sticker_shop);
            mStickerPackageBgView = (ImageView) view.findViewById(R.id.sticker_package);
            mStickerIconView = (RectImageView) view.findViewById(R.id.sticker_icon);
            mStickerSignView = (ImageView) view.findViewById(R.id.sign_img);
            mStickerNameView = (TextView) view.findViewById(R.id.sticker_name);
        }
    }
}
