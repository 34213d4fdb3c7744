/*
 * Renders one feed entry of a video list. bindView attaches the row's views once and ties the
 * cover's visibility to starting or stopping an animated WebP cover; bindItem then fills the views
 * for each Feed. The Glide cover load stores the decoded WebpDrawable in coverDrawable. Either
 * event, the load finishing or the visibility changing, can then start or stop the animation using
 * the shared isCoverVisible flag. A cover that finishes loading drops its placeholder and triggers
 * a traffic report for the item, and like counts are shortened with a W or Y suffix.
 */
package com.sina.weibocamera.ui.activity.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.report.ActionInfo;
import com.sina.weibocamera.common.manager.report.BehaviorReporter;
import com.sina.weibocamera.common.manager.report.ItemInfo;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.utils.TextSpanParser;

public class VideoListItem implements AdapterItem<Feed> {

    @BindView(R.id.video_home_user_image)
    UserAvatarView mVideoHomeUserImage;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.like_count)
    TextView mLikeCount;
    @BindView(R.id.image_cover)
    IconImageView mImageCover;

    private Activity activity;
    private String fromPage;

    /**
     * Starts true so a cover that loads before any visibility callback keeps animating; the load
     * callback reads it to stop a WebP that arrives while the cover is hidden.
     */
    private boolean isCoverVisible = true;

    public VideoListItem(Activity activity, String page) {
        this.activity = activity;
        this.fromPage = page;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_list_item;
    }

    @Override
    public void bindView(View view, ItemCreator<Feed> creator) {
        // Has to run before the listener below and before any bindItem call, since both use the
        // fields bound here.
        ButterKnife.bind(this, view);

        // Keeps the animated cover running only while it is visible, and records visibility for
        // covers that finish loading later.
        mImageCover.setVisibilityChangeListener((v, visibility) -> {
            isCoverVisible = visibility == View.VISIBLE;

            WebpDrawable cover = coverDrawable;
            // Errors from starting or stopping the drawable are logged instead of thrown, so a
            // visibility change does not crash the list.
            try {
                if (cover != null) {
                    if (visibility == View.VISIBLE) {
                        coverDrawable.start();
                    } else {
                        coverDrawable.stop();
                    }
                }
            } catch (Throwable t) {
                LogUtil2.logException(t);
            }
        });
    }

    @Override
    public void bindItem(Feed item, int pos) {

        // Entries without a status or without at least one video return early and leave the row
        // showing whatever it was last bound to.
        if (item == null || item.status == null || item.status.videos == null || item.status.videos.size() < 1) {
            return;
        }

        // Only the first video of the status supplies the cover.
        Video video = item.status.videos.get(0);
        if (video == null) {
            return;
        }

        mUserName.setText(item.status.user.screenName);

        ImageLoader2.load(item.status.user.profileImageUrl)
                .placeholder(R.drawable.default_user_head)
                .into(mVideoHomeUserImage);

        loadCover(video, item);

        // Both the name and the avatar open the same user page for the status author.
        mUserName.setOnClickListener(v -> {
            UserActivity.launch(activity, item.status.user);
        });

        mVideoHomeUserImage.setOnClickListener(v -> {
            UserActivity.launch(activity, item.status.user);
        });

        SpannableString spanTitle = TextSpanParser.buildSpannableText(item.status.title, activity);
        mContent.setText(spanTitle);

        updateLikeState(item);
    }

    /**
     * Holds the animated cover of the item last bound. It is reset to null on every load and set
     * only when Glide returns a WebpDrawable, so static covers never receive start or stop calls.
     */
    private WebpDrawable coverDrawable;

    /**
     * 加载封面资源
     */
    private void loadCover(Video video, Feed item) {
        // Prefers the WebP cover and falls back to imageUrl when webp is null or empty.
        String url = video.webp;

        if (TextUtils.isEmpty(url)) {
            url = video.imageUrl;
        }

        // Cleared before loading so the visibility listener cannot drive the previous item's
        // animation while the new cover loads. The view shows a placeholder icon and background
        // until onResourceReady removes them.
        coverDrawable = null;

        mImageCover.setImageDrawable(null);
        mImageCover.setIcon(R.drawable.icon_default);
        mImageCover.setBackground(R.color.list_item_default_bg);

        // SIZE_ORIGINAL makes Glide decode at the source's own dimensions rather than the view's
        // size.
        RequestOptions options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        Glide.with(mImageCover.getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure normally; the placeholder icon and
                // background stay in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof WebpDrawable) {
                    coverDrawable = (WebpDrawable) resource;
                    // A cover that arrives while hidden is stopped at once, because no visibility
                    // change will come to stop it.
                    if (!isCoverVisible) {
                        coverDrawable.stop();
                    }
                } else {
                    coverDrawable = null;
                }

                mImageCover.setIcon(null);
                mImageCover.setBackground(null);
                // The report is sent each time a cover finishes loading, so rebinding the same
                // item reports it again.
                reportStat(item);
                // Returning false lets Glide put the drawable into the view itself, using the 200
                // ms cross-fade set below.
                return false;
            }
        }).apply(options)
                .transition(new DrawableTransitionOptions()
                        .crossFade(200))
                .into(mImageCover);

    }

    /**
     * 更新点赞状态
     */
    private void updateLikeState(Feed item) {
        mLikeCount.setText(formatCount(item.status.like_count));
        if (item.status.isLike()) {
            // A liked status shows the selected icon to the left of the count; otherwise the plain
            // icon is used.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.zan_list_selected);
            drawable.setBounds(0, 0, DensityUtil.dpToPx(3), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.zan_list);
            drawable.setBounds(0, 0, DensityUtil.dpToPx(3), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * 格式化数量
     */
    private String formatCount(String count) {
        // Integer division truncates every branch downward. For example, 9999 prints as "9999";
        // 15600 gives 15600/1000 = 15, then 15/10 = 1.5, so "1.5W"; 123456 gives 123456/10000 =
        // 12, so "12W"; 250000000 gives 250000000/10000000 = 25, then 2.5, so "2.5Y".
        int num = NumberUtil2.parseInt(count);

        if (num < 10000) {
            return num + "";
        } else if (num < 100000) {
            return (float) (num / 1000) * 1f / 10 + "W";
        } else if (num < 100000000) {
            return num / 10000 + "W";
        } else {
            return (float) (num / 10000000) * 1f / 10 + "Y";
        }
    }

    /**
     * 汇报流量统计
     */
    private void reportStat(Feed item) {

        // Guards the null checks again because this runs later, from the Glide callback.
        if (item == null || item.status == null) {
            return;
        }

        // Only items with a non-empty source are reported. Each report pairs a listview action
        // with the item's mid and source, and also logs event 2010 under the page passed to the
        // constructor.
        if (!TextUtils.isEmpty(item.source)) {
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.param = "";
            actionInfo.type = "listview";

            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = item.status.mid;
            itemInfo.source = item.source;

            BehaviorReporter.sendReport(actionInfo, itemInfo);
            DataCollectionManager.onEvent(fromPage, "2010");
        }

    }
}
