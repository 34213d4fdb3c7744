/*
 * Shows one feed's video cover in a grid cell, preferring an animated WebP preview over a still
 * image. bindView sizes the cell and listens to the cover's visibility; bindItem resets the cover
 * to a placeholder and starts a Glide load. The Glide listener and the visibility listener share
 * animatedDrawable and visible, so the animation is stopped while the cover is hidden, also when
 * the image arrives after hiding.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;

public class TopicVideoItem implements AdapterItem<Feed> {

    private int width;
    private int height;
    /**
     * Last animated WebP shown in the cover; null for a still image or before a load finishes.
     */
    private WebpDrawable animatedDrawable;
    /**
     * Keeps the cover's last reported visibility so a load that finishes while hidden can stop its
     * animation at once.
     */
    private boolean visible = true;
    private RequestListener<Drawable> loadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (resource instanceof WebpDrawable) {
                TopicVideoItem.this.animatedDrawable = (WebpDrawable) resource;
                if (!visible) {
                    TopicVideoItem.this.animatedDrawable.stop();
                }
            } else {
                TopicVideoItem.this.animatedDrawable = null;
            }
            // The placeholder icon and background are removed only once an image is ready.
            mImageCover.setIcon(null);
            mImageCover.setBackground(null);
            // Returning false lets Glide still set the drawable into the cover with the
            // cross-fade.
            return false;
        }
    };
    @BindView(R.id.topic_cover)
    IconImageView mImageCover;

    /**
     * Three columns across the screen width less 8dp: for example 1080px wide with 8dp as 24px
     * gives (1080 - 24) / 3 = 352 wide and 352 * 1.33 = 468 high after truncation.
     */
    public TopicVideoItem() {
        width = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(8.0f)) / 3;
        height = (int) (width * 1.33f);
    }

    public TopicVideoItem(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_topic_video;
    }

    @Override
    public void bindView(View root, ItemCreator<Feed> creator) {
        ButterKnife.bind(this, root);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.height = height;
        lp.width = width;
        // A zero or negative width makes the cell fill its parent while keeping the given height.
        if (width <= 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        root.setLayoutParams(lp);

        mImageCover.setVisibilityChangeListener((changedView, visibility) -> {
            visible = visibility == View.VISIBLE;
            WebpDrawable drawable = animatedDrawable;
            try {
                if (drawable != null) {
                    if (visibility == View.VISIBLE) {
                        animatedDrawable.start();
                    } else {
                        animatedDrawable.stop();
                    }
                }
            } catch (Throwable e) {
                LogUtil2.logException(e);
            }
        });
    }

    @Override
    public void bindItem(Feed item, int position) {
        // Feeds without a status or with no videos return early, leaving the cell showing whatever
        // it showed before.
        if (item == null || item.status == null || !ListUtils.isNotEmpty(item.status.videos)) {
            return;
        }
        Video video = item.status.videos.get(0);
        if (video == null) {
            return;
        }
        String imageUrl = TextUtils.isEmpty(video.webp) ? video.imageUrl : video.webp;

        // Dropping the old drawable first keeps the visibility listener from restarting a previous
        // feed's animation in a reused cell.
        animatedDrawable = null;
        mImageCover.setImageDrawable(null);
        mImageCover.setIcon(R.drawable.icon_default);
        mImageCover.setBackground(R.color.list_item_default_bg);
        // load at the original size
        RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(mImageCover.getContext())
                .load(imageUrl)
                .listener(loadListener)
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .into(mImageCover);
    }
}
