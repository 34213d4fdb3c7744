/*
 * Manages the overlay container that shows a sticker on the camera screen. Adding a sticker first
 * clears the container, then downloads the sticker image through Universal Image Loader and places
 * a sized, positioned StickerView when the image arrives. A generation counter, raised by each
 * clear and checked when an image arrives, drops images that come back after the container was
 * cleared or a newer sticker was requested. Getter methods read sticker ids and tag positions back
 * from the child views' tags, with styles "2" and "5" counted as dynamic and all other styles as
 * normal.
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
import android.view.animation.Animation;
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

public class StickerLayoutController {
    private Activity activity;

    private RelativeLayout stickerLayout;
    private LinearLayout resLoadTipLayout;
    private ImageView loadingIcon;

    /**
     * Set true when addSticker starts. Set false by clearStickers or when the user deletes the
     * sticker view.
     */
    private boolean adding;
    /**
     * Only assigned in addSticker for style "15" and reset to null by clearStickers, so hasSticker
     * and getStickerId follow it alone.
     */
    private JsonSticker sticker;
    /**
     * Example: adding sticker A clears and captures generation 1, then adding B clears and
     * captures 2, so when A's image arrives it sees 1 != 2 and is dropped.
     */
    private int loadGeneration;

    public StickerLayoutController(Activity activity) {
        this.activity = activity;

        stickerLayout = (RelativeLayout) this.activity.findViewById(R.id.sticker_layout);
        resLoadTipLayout = (LinearLayout) this.activity.findViewById(R.id.res_load_tip_layout);
        loadingIcon = (ImageView) this.activity.findViewById(R.id.loading_icon);
    }

    public boolean isAdding() {
        return adding;
    }

    public StickerView getStickerView() {
        StickerView stickerView = null;
        // Only the first child is checked. The method returns null when the container is empty,
        // when that child is not visible, or when it is not a StickerView.
        if (stickerLayout.getChildCount() > 0
                && stickerLayout.getChildAt(0).getVisibility() == View.VISIBLE
                && stickerLayout.getChildAt(0) instanceof StickerView) {
            stickerView = (StickerView) stickerLayout.getChildAt(0);
        }
        return stickerView;
    }

    public void clearStickers() {
        sticker = null;
        // Raising the counter makes any image load still in flight drop its result.
        loadGeneration++;
        stickerLayout.removeAllViews();
        adding = false;

        hideLoading();
    }

    public String getStickerId() {
        // Appending "" turns the id into a String. The method returns "" when there is no sticker.
        return sticker != null ? sticker.getId() + "" : "";
    }

    public JsonSticker getSticker() {
        return sticker;
    }

    public boolean hasSticker() {
        return sticker != null;
    }

    /**
     * Joins with commas the ids of sticker views whose style is not "2" or "5". For example, ids
     * 12 and 30 give "12,30", and no match gives "".
     */
    public String getNormalStickerIds() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < stickerLayout.getChildCount(); index++) {
            View child = stickerLayout.getChildAt(index);
            if (!(child instanceof StickerView)) {
                continue;
            }
            // The JsonSticker tag is set in addStickerView for every StickerView this class adds.
            JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
            String style = sticker.getStyle();
            if ("2".equals(style) || "5".equals(style)) {
                continue;
            }
            builder.append(sticker.getId()).append(",");
        }
        String stickerIds = builder.toString();
        // Removes the single trailing comma left by the loop.
        if (stickerIds.endsWith(",")) {
            stickerIds = stickerIds.substring(0, stickerIds.length() - 1);
        }
        return stickerIds;
    }

    /**
     * Builds one JsonPicTag per non-empty tag among each sticker's first five tags. All tags share
     * the sticker's center x, and each sits 40 dp further down by its index.
     */
    public ArrayList<JsonPicTag> getPicTags() {
        ArrayList<JsonPicTag> tags = new ArrayList<JsonPicTag>();
        for (int index = 0; index < stickerLayout.getChildCount(); index++) {
            View child = stickerLayout.getChildAt(index);
            if (!(child instanceof StickerView)) {
                continue;
            }
            StickerView stickerView = (StickerView)child;
            PointF centerPoint = stickerView.getCenterPoint();
            JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
            ArrayList<String> stickerTags = sticker.getTag();
            if (stickerTags == null) {
                continue;
            }
            for (int i = 0; i < stickerTags.size() && i < 5; i++) {
                if (!TextUtils.isEmpty(stickerTags.get(i))) {
                    JsonPicTag picTag = new JsonPicTag();
                    picTag.setName(stickerTags.get(i));
                    picTag.setPos_x(Math.round(centerPoint.x) + "");
                    // Example: with a center y of 500.6 and 40 dp equal to 120 px, index 0 gives
                    // "501" and index 2 gives round(740.6) = "741". Empty tags are skipped but
                    // still use up their index.
                    picTag.setPos_y(Math.round(centerPoint.y + DensityUtil.dpToPx(40.0F) * i) + "");
                    tags.add(picTag);
                }
            }
        }

        return tags;
    }

    /**
     * Returns the ids of the views getNormalStickerIds leaves out, those with style "2" or "5",
     * joined with commas in the same way.
     */
    public String getDynamicStickerIds() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < stickerLayout.getChildCount(); index++) {
            View child = stickerLayout.getChildAt(index);
            if (!(child instanceof StickerView)) {
                continue;
            }
            JsonSticker sticker = (JsonSticker) child.getTag(R.id.sticker);
            String style = sticker.getStyle();
            if ("2".equals(style) || "5".equals(style)) {
                builder.append(sticker.getId()).append(",");
            }
        }
        String stickerIds = builder.toString();
        if (stickerIds.endsWith(",")) {
            stickerIds = stickerIds.substring(0, stickerIds.length() - 1);
        }

        return stickerIds;
    }

    public void addSticker(JsonSticker sticker) {
        // Clearing first keeps the new sticker alone in the container and makes any older pending
        // load stale.
        clearStickers();

        adding = true;
        // 处理水印
        if ("1".equals(sticker.getStyle())
                || "4".equals(sticker.getStyle())
                || "7".equals(sticker.getStyle())) {
            loadStickerImage(sticker, sticker.getOriginalUrl());
        } else if ("2".equals(sticker.getStyle()) || "5".equals(sticker.getStyle())) {
            // Styles "2" and "5" use the dynamic sticker URL, while the other handled styles use
            // the original URL.
            loadStickerImage(sticker, sticker.getDynamicStickerUrl());
        } else if (sticker.getStyle().equals("15")) {
            loadStickerImage(sticker, sticker.getOriginalUrl());
            this.sticker = sticker;
        }
    }

    private void loadStickerImage(final JsonSticker sticker, final String url) {
        // Captured after the clear in addSticker, so it matches loadGeneration until the next
        // clear.
        final int generation = loadGeneration;

        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // Style "15" loads without the spinner or error toast. Its image never becomes a
                // view in onLoadingComplete.
                if (!sticker.getStyle().equals("15")) {
                    showLoading();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The spinner is hidden before the checks, so it also goes away for null, stale or
                // style "15" results.
                hideLoading();
                if (loadedImage == null) return;
                // A view is added only if no clear happened since this load began.
                if (!sticker.getStyle().equals("15") && generation == loadGeneration) {
                    addStickerView(loadedImage, sticker);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (!sticker.getStyle().equals("15")) {
                    hideLoading();
                    // A failed download shows a network error toast. The adding flag stays true.
                    ToastUtils.showToast(R.string.network_error,
                            R.drawable.toast_img_network);

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);

                if (!sticker.getStyle().equals("15")) {
                    hideLoading();
                }
            }
        });
    }

    private void addStickerView(Bitmap loadedImage, JsonSticker sticker) {
        final StickerView stickerView = new StickerView(activity);
        stickerView.setShowDrawController(false);
        stickerView.setWaterMark(loadedImage);
        // The plain tag is the view's index at insertion, which is 0 because the container was
        // just cleared. onStickerClick later sends it as EXTRA_TAG.
        stickerView.setTag(stickerLayout.getChildCount());
        stickerView.setTag(R.id.sticker, sticker);
        stickerView.setOnStickerClickListener(new StickerView.OnStickerClickListener() {
            @Override
            public void onStickerClick() {
                if (stickerView.isSupportInput()) {
                    Intent intent = new Intent(activity, StickerTextInputActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_TYPE", 1);
                    bundle.putInt("EXTRA_TAG", (Integer) stickerView.getTag());
                    bundle.putString("EXTRA_TEXT", stickerView.getText());
                    intent.putExtra("EXTRA_BUNDLE", bundle);
                    // Request code 1 sends the edited text back through the activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1);
                }
            }
        });
        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
            @Override
            public void onStickerDelete() {
                adding = false;
            }
        });
        // 计算显示宽高点坐标和字体框数据
        boolean canEditText = "4".equals(sticker.getStyle()) &&
                "1".equals(sticker.getCanEditText());
        stickerView.setIsSupportInput(canEditText);
        // showRect values are in a 750-unit-wide layout. On a 1080 px wide screen the factor is
        // 1.44, so a width of 200 becomes 288 px.
        float metricsDensity = activity.getResources().getDisplayMetrics().widthPixels / 750f;

        JsonSticker.ShowRect showRect = sticker.getShowRect();
        if (showRect != null) {
            stickerView.setStickerSize(showRect.getWidth() * metricsDensity, showRect.getHeight() * metricsDensity);
            stickerView.setStickerPosition(showRect.getX() * metricsDensity, showRect.getY() * metricsDensity);
        }
        JsonSticker.EditRect editRect = sticker.getEditRect();
        if (editRect != null) {
            // The text rect uses the editRect values as given, without the screen-width factor
            // applied to showRect.
            stickerView.setTextRect(new RectF(editRect.getX(), editRect.getY(),
                    editRect.getX() + editRect.getWidth(), editRect.getY() + editRect.getHeight()));
            String color = editRect.getWordColor();
            if (!TextUtils.isEmpty(color)) {
                // The color comes without a leading '#', so "FF0000" becomes "#FF0000".
                // Color.parseColor throws IllegalArgumentException on a malformed value.
                stickerView.setTextColor(Color.parseColor("#" + color));
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stickerLayout.addView(stickerView, params);
    }

    private void showLoading() {
        // A fresh animation is loaded and started on the spinner icon each time loading begins.
        Animation animation = AnimationUtils.loadAnimation(
                activity, R.anim.tool_deal_delay);
        loadingIcon.startAnimation(animation);
        resLoadTipLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Stops the spinner animation and removes the tip layout from the layout flow.
        loadingIcon.clearAnimation();
        resLoadTipLayout.setVisibility(View.GONE);
    }
}
