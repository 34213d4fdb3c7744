/*
 * Shows and tracks stickers laid over a camera screen. loadStickerView clears the old stickers and
 * picks an image URL from the sticker's style string. showStickerView then loads that image
 * through the shared ImageLoader and spins a loading tip meanwhile. When the bitmap arrives,
 * addSticker wraps it in a StickerView placed from the sticker's show rect and adds it to
 * mStickerLayout. The layout's children are the state that the getters read back for sticker ids,
 * watermark ids and tag positions. A style "15" sticker is kept only as the frame in mFrameSticker
 * and is never added as a view.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.ui.activity.picture.sticker.StickerTextInputActivity;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ToastUtils;

import java.util.ArrayList;

public class CameraStickerHelper {
    private Activity mContext;

    private RelativeLayout mStickerLayout;
    private LinearLayout mResLoadingTipLayout;
    private ImageView mLoadingView;

    /**
     * Set only by loadStickerView for style "15" and cleared by clearSticker.
     */
    private JsonSticker mFrameSticker;
    /**
     * True from loadStickerView until clearSticker runs or the user deletes a sticker view.
     */
    private boolean mIsSelectedSticker;
    /**
     * Incremented by every clearSticker; showStickerView captures it so that a completion from an
     * earlier request adds nothing.
     */
    private int mLoadGeneration;

    /**
     * The views are looked up in the activity's content, so this must run after the activity's
     * layout is set.
     */
    public CameraStickerHelper(Activity context) {
        mContext = context;
        mStickerLayout = (RelativeLayout) mContext.findViewById(R.id.sticker_layout);
        mResLoadingTipLayout = (LinearLayout) mContext.findViewById(R.id.res_load_tip_layout);
        mLoadingView = (ImageView) mContext.findViewById(R.id.loading_icon);
    }

    private void addSticker(Bitmap bitmap, final JsonSticker sticker) {
        final StickerView stickerView = new StickerView(mContext);
        stickerView.setShowDrawController(false);
        stickerView.setWaterMark(bitmap);
        // The plain tag holds the child count before the add, which is the index this view takes
        // in mStickerLayout; the click handler sends it as EXTRA_TAG.
        stickerView.setTag(mStickerLayout.getChildCount());
        // The keyed tag carries the JsonSticker that getStickerIds, getWatermarkIds and
        // getStickerTags read back from each child.
        stickerView.setTag(R.id.sticker, sticker);
        stickerView.setOnStickerClickListener(new StickerView.OnStickerClickListener() {

            @Override
            public void onClick() {
                if (stickerView.isSupportInput()) {
                    Intent intent = new Intent(mContext, StickerTextInputActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("EXTRA_TYPE", 1);
                    data.putInt("EXTRA_TAG", (Integer) stickerView.getTag());
                    data.putString("EXTRA_TEXT", stickerView.getText());
                    intent.putExtra("EXTRA_BUNDLE", data);
                    // Opens the text input screen with type 1, the view's index tag and its
                    // current text, using request code 1.
                    mContext.startActivityForResult(intent, 1);
                }
            }
        });
        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {

            @Override
            public void onDelete() {
                mIsSelectedSticker = false;
            }
        });
        // Only style "4" stickers whose can-edit flag is "1" accept text, which gates the click
        // handler above.
        stickerView.setIsSupportInput("4".equals(sticker.getStyle()) && "1".equals(sticker.getCanEditText()));

        // Positions are given on a 750-unit-wide layout; on a 1080 px wide screen the ratio is
        // 1.44, so a show rect x of 100 becomes 144 px.
        float ratio = mContext.getResources().getDisplayMetrics().widthPixels / 750f;

        JsonSticker.ShowRect showRect = sticker.getShowRect();
        if (showRect != null) {
            stickerView.scaleTo(ratio * showRect.getWidth(), ratio * showRect.getHeight());
            stickerView.translateTo(ratio * showRect.getX(), ratio * showRect.getY());
        }

        JsonSticker.EditRect editRect = sticker.getEditRect();
        if (editRect != null) {
            // The edit rect goes from x, y, width, height to left, top, right, bottom and is not
            // multiplied by ratio.
            stickerView.setTextRect(new RectF(editRect.getX(), editRect.getY(), editRect.getX() + editRect.getWidth(), editRect.getY() + editRect.getHeight()));
            String wordColor = editRect.getWordColor();
            if (!TextUtils.isEmpty(wordColor)) {
                // The color is stored without '#', so "FF0000" becomes "#FF0000"; Color.parseColor
                // throws IllegalArgumentException on a malformed value.
                stickerView.setTextColor(Color.parseColor("#" + wordColor));
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStickerLayout.addView(stickerView, params);
    }

    private void dismissProcessingDialog() {
        mLoadingView.clearAnimation();
        mResLoadingTipLayout.setVisibility(View.GONE);
    }

    private void showProcessingDialog() {
        mLoadingView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.tool_deal_delay));
        mResLoadingTipLayout.setVisibility(View.VISIBLE);
    }

    private void showStickerView(final JsonSticker sticker, String url) {
        // Snapshot of the generation at request time, compared when the image arrives.
        final int generation = mLoadGeneration;
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);

                // Frame stickers (style "15") never show the loading tip, so there is nothing to
                // dismiss for them.
                if (!sticker.getStyle().equals("15")) {
                    dismissProcessingDialog();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A clearSticker or a newer load has run since this request, so this bitmap is
                // dropped.
                if (generation != mLoadGeneration) {
                    return;
                }
                dismissProcessingDialog();

                // A frame's bitmap is not added as a view; loadStickerView only records the frame.
                if (loadedImage != null && !sticker.getStyle().equals("15")) {
                    addSticker(loadedImage, sticker);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                if (!sticker.getStyle().equals("15")) {
                    dismissProcessingDialog();
                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                if (!sticker.getStyle().equals("15")) {
                    showProcessingDialog();
                }
            }
        });
    }

    public void clearSticker() {
        mFrameSticker = null;
        // Bumping the generation voids any image completion still pending from an earlier load.
        mLoadGeneration++;
        mStickerLayout.removeAllViews();
        mIsSelectedSticker = false;
        dismissProcessingDialog();
    }

    public String getFrameId() {
        // Gives an empty string when no frame is active, otherwise the id turned into a string.
        return mFrameSticker != null ? "" + mFrameSticker.getId() : "";
    }

    public JsonSticker getFrameSticker() {
        return mFrameSticker;
    }

    /**
     * Joins the ids of sticker views whose style is neither "2" nor "5" with commas, so ids 12 and
     * 30 give "12,30"; it returns an empty string when there are none.
     */
    public String getStickerIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView) {
                JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
                String style = sticker.getStyle();
                if (!"2".equals(style) && !"5".equals(style)) {
                    stringBuilder.append(sticker.getId()).append(",");
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public ArrayList<JsonPicTag> getStickerTags() {
        ArrayList<JsonPicTag> stickerTags = new ArrayList<>();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                PointF pointF = stickerView.getCenterPoint();
                JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
                ArrayList<String> tag = sticker.getTag();
                if (tag != null) {
                    // Takes at most the first five tag names of each sticker; an empty name is
                    // skipped but still uses its slot, leaving a gap.
                    for (int j = 0; j < tag.size() && j < 5; j++) {
                        if (!TextUtils.isEmpty(tag.get(j))) {
                            JsonPicTag jsonPicTag = new JsonPicTag();
                            jsonPicTag.setName(tag.get(j));
                            jsonPicTag.setPos_x("" + Math.round(pointF.x));
                            // Each tag sits 40 dp below the previous one, starting at the sticker
                            // centre; with 40 dp as 120 px and a centre y of 500, the tags get y
                            // 500, 620 and 740.
                            jsonPicTag.setPos_y("" + Math.round(pointF.y + DensityUtil.dpToPx(40.0f) * j));
                            stickerTags.add(jsonPicTag);
                        }
                    }
                }
            }
        }
        return stickerTags;
    }

    public StickerView getStickerView() {
        // Returns only the first child, and only if it is visible and a StickerView; otherwise it
        // returns null.
        return mStickerLayout.getChildCount() > 0 && mStickerLayout.getChildAt(0).getVisibility() == View.VISIBLE
                && mStickerLayout.getChildAt(0) instanceof StickerView ?
                (StickerView) mStickerLayout.getChildAt(0)
                : null;
    }

    /**
     * Counterpart of getStickerIds: it keeps only styles "2" and "5" and joins their ids the same
     * way.
     */
    public String getWatermarkIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mStickerLayout.getChildCount(); i++) {
            View child = mStickerLayout.getChildAt(i);
            if (child instanceof StickerView) {
                JsonSticker watermark = (JsonSticker) child.getTag(R.id.sticker);
                String style = watermark.getStyle();
                if ("2".equals(style) || "5".equals(style)) {
                    stringBuilder.append(watermark.getId()).append(",");
                }
            }
        }
        if (stringBuilder.toString().endsWith(",")) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public boolean isStickerUsed() {
        return mIsSelectedSticker;
    }

    public boolean isUsedFrame() {
        return mFrameSticker != null;
    }

    public void loadStickerView(JsonSticker sticker) {
        // Clearing first removes the previous views, drops the frame and resets the flag, so the
        // flag must be set after it.
        clearSticker();
        mIsSelectedSticker = true;
        // Styles "1", "4" and "7" load the original URL, "2" and "5" load the dynamic URL, and
        // "15" loads the original URL as a frame; any other style loads nothing yet still sets the
        // flag.
        if ("1".equals(sticker.getStyle()) || "4".equals(sticker.getStyle()) || "7".equals(sticker.getStyle())) {
            showStickerView(sticker, sticker.getOriginalUrl());
        } else if ("2".equals(sticker.getStyle()) || "5".equals(sticker.getStyle())) {
            showStickerView(sticker, sticker.getDynamicStickerUrl());
        } else if (sticker.getStyle().equals("15")) {
            showStickerView(sticker, sticker.getOriginalUrl());
            // The frame is recorded as soon as the request starts, before its image arrives.
            mFrameSticker = sticker;
        }
    }
}
