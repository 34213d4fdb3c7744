/*
 * Shows a status's pictures as one to nine image views, and tapping any view opens a full-screen
 * list at that picture's index. When the picture count matches the views already shown, setStatus
 * reuses those views. Otherwise it clears the layout, inflates the layout for that count and
 * collects its image views in order. loadPic reads the shared picCount field to pick the URL and
 * the aspect handling, so setStatus sets the count before any picture is loaded.
 */
package com.sina.weibocamera.ui.view.picture;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.config.FilePaths;
import com.sina.weibocamera.common.view.AdaptiveImageView;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.ui.activity.picture.PictureFullScreenListActivity;

import java.util.ArrayList;

public class PictureView extends RelativeLayout {

    private Context context;

    private int picCount = 1;
    /**
     * View ids inside the inflated grid layouts, in picture order; when more than one picture is
     * shown, entry j receives pic j.
     */
    private int[] imageIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9};
    /**
     * Entry n-1 is the layout for n pictures, so a status can be shown only with one to nine
     * pictures; a count above nine would index past this array.
     */
    private int[] layoutIds = {R.layout.item_picture1, R.layout.item_picture2, R.layout.item_picture3, R.layout.item_picture4, R.layout.item_picture5, R.layout.item_picture6, R.layout.item_picture7, R.layout.item_picture8, R.layout.item_picture9};
    /**
     * Image views now showing pictures, in picture order; the next status's count is compared with
     * this list's size to decide whether to reuse or rebuild.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    public PictureView(Context context) {
        super(context);
        init(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        ImageView like = new ImageView(this.context);
        like.setImageResource(R.drawable.selector_attention_button_like);
        TextView picCount = new TextView(this.context);
        picCount.setGravity(Gravity.CENTER);
        picCount.setTextSize(16);
        picCount.setPadding(0, 0, 0, 0);
        picCount.setBackgroundResource(R.drawable.bg_blue_feed);
        picCount.setTextColor(0xFFFFFFFF);
    }

    public void setStatus(Status status) {
        if (status != null && status.pics != null) {
            picCount = status.pics.size();
            if (picCount > 0) {
                int size = imageViews.size();
                // With the same count as before, the views from the last inflate are still in
                // place, so only their images and click targets are replaced.
                if (picCount == size) {
                    // 图片数量相同，更新图片
                    for (int j = 0; j < size; j++) {
                        ImageView img = imageViews.get(j);
                        loadPic(status.pics.get(j), img);
                        setPicClickListener(img, status.pics, j, size == 1 ? FilePaths.picSizeKeys[3] : FilePaths.picSizeKeys[1]);
                    }
                } else {
                    // 图片数量变化，重新创建view并加到容器
                    removeAllViewsInLayout();
                    imageViews.clear();
                    // Inflating with this view as root attaches the layout directly, and the
                    // lookups below then search the new children.
                    LayoutInflater.from(context).inflate(layoutIds[picCount - 1], this);
                    if (picCount == 1) {
                        // 创建一个图片
                        AdaptiveImageView photoImg = findViewById(R.id.img0);
                        loadPic(status.pics.get(0), photoImg);
                        setPicClickListener(photoImg, status.pics, 0, FilePaths.picSizeKeys[3]);
                        imageViews.add(photoImg);
                    } else if (picCount > 1) {
                        // 创建多个图片
                        ImageView img;
                        for (int j = 0; j < picCount; j++) {
                            SquareImageView item = (SquareImageView) findViewById(imageIds[j]);
                            img = item;
                            loadPic(status.pics.get(j), img);
                            setPicClickListener(img, status.pics, j, FilePaths.picSizeKeys[1]);
                            imageViews.add(item);
                        }
                    }
                }
            }
        }
    }

    void setPicClickListener(ImageView view, ArrayList<Pic> pics, int position, String size) {
        view.setOnClickListener((view2) -> {
            PictureFullScreenListActivity.launch((Activity) context, pics, position, size);
        });
    }

    private void loadPic(Pic pic, ImageView imageView) {
        // A grid loads the small picture and a single picture loads the original.
        String url = picCount > 1 ? pic.smallPic : pic.originalPic;
        if (picCount == 1) {
            // Only the single-picture view takes an aspect ratio, clamped to 0.8..1.875, so a
            // ratio of 2.5 becomes 1.875 and 0.5 becomes 0.8.
            final float ratio = 0.8f;
            float ratioWh = pic.getRatioWh();
            if (ratioWh > 1.875f) {
                ratioWh = 1.875f;
            } else if (ratioWh < ratio) {
                ratioWh = ratio;
            }
            if (imageView instanceof AdaptiveImageView) {
                ((AdaptiveImageView)imageView).setRatio(ratioWh);
            }
        }
        ImageLoader2.load(url).mode(ImageLoader2.MODE_RGB_565).into(imageView);
    }
}
