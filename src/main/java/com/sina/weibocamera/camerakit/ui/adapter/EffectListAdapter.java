/*
 * Shows a sticker picker in which position 0 is a fixed close item and positions 1 to n map to
 * mStickers at position minus one. Each sticker row shows its download state from EffectManager
 * and the cache, a select tag when its position equals mLastPosition, and a badge for category 2
 * or type "2". Tapping an unselected sticker reports the click and calls selectEffect, which
 * downloads through EffectManager and, once ready, applies it via CameraEffectHelper and moves the
 * selection. Tapping the selected sticker or the close item calls cancelEffect. mContext must be a
 * CameraActivity, since both paths cast it.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.EffectManager;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraEffectHelper;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 道具适配器
 */
public class EffectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stickers only; the close item is not stored here.
     */
    private ArrayList<JsonEffect> mStickers = new ArrayList<>();
    private Context mContext;
    private String mPageId;
    /**
     * Adapter position of the applied sticker, 0 meaning none (the close item); only onReady and
     * cancelEffect change it.
     */
    private int mLastPosition;
    /**
     * True while no sticker is applied; shows the close item's select tag. onReady sets it false
     * and cancelEffect sets it true.
     */
    private boolean mCloseSticker = true;
    private CameraEffectHelper mCameraEffectHelper;

    public EffectListAdapter(Context context, String pageId, CameraEffectHelper helper) {
        this.mContext = context;
        mPageId = pageId;
        mCameraEffectHelper = helper;
    }


    /**
     * Copies into the existing list, and null just clears it; mLastPosition is kept, so the
     * selection stays on the same index even if the data differs.
     */
    public void setData(ArrayList<JsonEffect> data) {
        mStickers.clear();
        if (data != null) {
            mStickers.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<JsonEffect> getData() {
        return mStickers;
    }

    /**
     * Example: mLastPosition 3 with five stickers returns mStickers.get(2); mLastPosition 0
     * returns null, as does 3 once the list has shrunk to two.
     */
    public JsonEffect getSelectedEffect() {
        // Position 0 is the close item, so sticker positions are shifted by one
        return mLastPosition > 0 && mStickers.size() >= mLastPosition ? mStickers.get(mLastPosition - 1) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vw_item_dynamic_sticker_close, null);
            holder = new CloseViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vw_item_dynamic_sticker, null);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, the close item.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            CloseViewHolder holder = (CloseViewHolder) viewHolder;
            holder.itemView.setOnClickListener((v) -> {
                cancelEffect();
            });
            holder.icon.setImageResource(R.drawable.edit_sticker_close);

            // The close item is marked while no sticker is applied.
            if (mCloseSticker) {
                holder.selectTag.setVisibility(View.VISIBLE);
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }
        } else {
            ViewHolder holder = (ViewHolder) viewHolder;
            JsonEffect sticker = mStickers.get(position - 1);
            ImageLoader2.load(sticker.icon_url).placeholder(R.drawable.camera_sticker_load_default_graph).into(holder.icon);
            // A sticker being downloaded shows the spinner and a half-transparent icon; otherwise
            // the download tag shows the fail or download icon unless the sticker is cached.
            if (EffectManager.getInstance().isDownloading(sticker)) {
                holder.downTag.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
                holder.icon.setAlpha(0.5f);
            } else {
                holder.loading.setVisibility(View.GONE);
                holder.icon.setAlpha(1f);
                if (sticker.hasCached()) {
                    holder.downTag.setVisibility(View.GONE);
                } else {
                    if (sticker.downFailed) {
                        holder.downTag.setImageResource(R.drawable.edit_sticker_fail);
                        holder.downTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.downTag.setImageResource(R.drawable.edit_sticker_download);
                        holder.downTag.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The select tag follows mLastPosition, which moves only once an effect is ready, not
            // on tap.
            if (mLastPosition == position) {
                holder.selectTag.setVisibility(View.VISIBLE);
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }

            // Category 2 wins over type "2": a sticker with both gets the 3D badge.
            if (2 == sticker.category) {
                holder.music.setVisibility(View.VISIBLE);
                holder.music.setImageResource(R.drawable.props_stickers_icon_3d);
            }else if ("2".equals(sticker.type)) {
                holder.music.setVisibility(View.VISIBLE);
                holder.music.setImageResource(R.drawable.props_stickers_icon_music);
            } else {
                holder.music.setVisibility(View.GONE);
            }
            // The position is captured at bind time and used both to detect a second tap and to
            // pass to selectEffect.
            holder.itemView.setOnClickListener((v -> {
                if (mLastPosition == position) {
                    cancelEffect();
                } else {
                    ActionInfo info = new ActionInfo();

                    // Example: a category-2 sticker with id 42 reports "3D,42"; any other category
                    // reports "2D,42".
                    if (2 == sticker.category) {
                        info.param = "3D," + sticker.id;
                    } else {
                        info.param = "2D," + sticker.id;
                    }
                    info.type = "sticker_click";

                    ItemInfo item = new ItemInfo();
                    item.id = "";
                    item.source = "";

                    BehaviorReporter.sendReport(info, item);
                    selectEffect(sticker, position);
                }
            }));
        }
    }

    /**
     * Ignored while this sticker is already downloading. Otherwise it rebinds the old and tapped
     * rows, logs event "841", records the id on the activity and starts the download; the
     * selection moves only inside onReady.
     */
    public void selectEffect(JsonEffect sticker, int position) {
        if (!EffectManager.getInstance().isDownloading(sticker)) {
            notifyItemChanged(mLastPosition);
            notifyItemChanged(position);

            Map<String, String> params = new HashMap<>();
            params.put("move_sticker", "" + sticker.id);
            DataCollectionManager.onEventWithParams(mPageId, "841", params);

            ((CameraActivity) mContext).setUseDynamicStickerID("" + sticker.id);
            EffectManager.getInstance().download(sticker, new EffectManager.EffectListener() {
                @Override
                public void onDownloadFailed(JsonEffect sticker) {
                    // Marking downFailed makes the rebind show the fail icon instead of the
                    // download icon.
                    sticker.downFailed = true;
                    notifyItemChanged(position);
                }

                @Override
                public void onProgress(JsonEffect sticker, int progress) {

                }

                @Override
                public void onUnzipFailed(JsonEffect sticker) {

                }

                @Override
                public void onReady(JsonEffect sticker, Effect effect) {

                    mCloseSticker = false;
                    // The effect is applied only if this sticker still equals EffectManager's
                    // current effect; otherwise just its row is rebound.
                    if (sticker.equals(EffectManager.getInstance().getCurrentEffect())) {
                        mCameraEffectHelper.useEffect(effect, sticker);
                        // The old position must be queued for rebind before mLastPosition changes,
                        // so that row loses its select tag.
                        notifyItemChanged(mLastPosition);
                        mLastPosition = position;
                    }
                    notifyItemChanged(position);
                }

                @Override
                public void onDownloaded(JsonEffect sticker) {
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Clears the effect in EffectManager and the helper, marks the close item and resets the
     * selection to 0.
     */
    private void cancelEffect() {
        EffectManager.getInstance().clearCurrent();
        mCameraEffectHelper.cancelEffect();
        mCloseSticker = true;
        notifyItemChanged(0);
        // Queued before the reset so the previously selected row is rebound without its tag; after
        // the reset this would rebind row 0 again.
        notifyItemChanged(mLastPosition);
        mLastPosition = 0;

        ((CameraActivity) mContext).setUseDynamicStickerID("");
    }

    @Override
    public int getItemCount() {
        // One extra row for the close item; an empty list still gives a count of 1.
        return mStickers == null ? 1 : mStickers.size() + 1;
    }

    static class CloseViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_sticker_image)
        ImageView icon;

        @BindView(R.id.item_sticker_select)
        ImageView selectTag;

        public CloseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * ButterKnife fills all five views in the constructor, so they are set before onBindViewHolder
     * runs.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_sticker_image)
        ImageView icon;

        @BindView(R.id.item_sticker_down)
        ImageView downTag;

        @BindView(R.id.item_sticker_select)
        ImageView selectTag;

        @BindView(R.id.item_sticker_loading)
        MaterialLoadingView loading;

        @BindView(R.id.item_sticker_muisc)
        ImageView music;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
