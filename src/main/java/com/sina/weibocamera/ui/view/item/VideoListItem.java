/*
 * Binds one video feed entry into a list row and reports that it was viewed. bindData takes the
 * first video of the status. It fills the author's name and avatar, then picks one of two cover
 * views: a static image when the video has no webp URL, or an animated drawee view when it does.
 * It then sets the linkified title and the formatted like count. Finally it sends a view action
 * and a statistics event, using the page id passed to the constructor.
 */
package com.sina.weibocamera.ui.view.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.ItemEventListener;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemBinder;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.util.NumberUtil;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.TextLinkUtils;
import com.sina.weibocamera.weibo.ActionBHV;
import com.sina.weibocamera.weibo.ActionItem;
import com.sina.weibocamera.weibo.UserActionManager;

public class VideoListItem implements AdapterItem<Feed> {

    private Activity activity;

    @BindView(R.id.video_home_user_image)
    UserHeadRoundedImageView mVideoHomeUserImage;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.like_count)
    TextView mLikeCount;
    @BindView(R.id.image_cover)
    IconImageView mImageCover;
    @BindView(R.id.webp_cover)
    SimpleDraweeView mWebpCover;

    /**
     * Page id passed to StatisticsManager each time a view is reported.
     */
    private String pageId;

    public VideoListItem(Activity activity, String pageId) {
        this.activity = activity;
        this.pageId = pageId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_list_item;
    }

    @Override
    public void bindView(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void bindData(Feed item, int position) {
        // Returns without touching any view when there is no status or no video. Only the first
        // video in the list is used.
        if (item == null || item.status == null || item.status.videos == null || item.status.videos.size() < 1)
            return;
        Video video = item.status.videos.get(0);
        if (video == null)
            return;
        // user
        mUserName.setText(item.status.user.screenName);
        ImageLoader2.load(item.status.user.profileImageUrl).placeholder(R.drawable.default_user_head).into(mVideoHomeUserImage);

        // cover
        if (TextUtils.isEmpty(video.webp)) {
            bindImageCover(video);
        } else {
            bindWebpCover(video);
        }

        // user click
        mUserName.setOnClickListener(v -> UserActivity.launch(activity, item.status.user));
        mVideoHomeUserImage.setOnClickListener(v -> UserActivity.launch(activity, item.status.user));

        // content
        SpannableString text = TextLinkUtils.createLinkedText(item.status.title, activity);
        mContent.setText(text);

        // like
        bindLikeCount(item);

        // report view
        reportView(item);
    }

    /**
     * Resets the image view to a placeholder icon on the default background. The loading listener
     * removes both once the bitmap arrives, so a failed load leaves the placeholder in place.
     */
    private void bindImageCover(Video video) {
        mImageCover.setVisibility(View.VISIBLE);
        mWebpCover.setVisibility(View.GONE);
        // Clears the drawee's controller so that a webp left from an earlier bind stops while it
        // is hidden.
        mWebpCover.setController(null);

        mImageCover.setImageDrawable(null);
        mImageCover.setIcon(R.drawable.icon_default);
        mImageCover.setBackground(R.color.list_item_default_bg);
        ImageLoader2.load(video.imageUrl).listener(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mImageCover.setIcon(null);
                mImageCover.setBackground(null);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        }).into(mImageCover);
    }

    /**
     * Builds a pipeline controller for the webp URI and sets it on the drawee view. The static
     * cover is hidden.
     */
    private void bindWebpCover(Video video) {
        mImageCover.setVisibility(View.GONE);
        mWebpCover.setVisibility(View.VISIBLE);
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.a()
                .a(Uri.parse(video.webp)).a(true);
        AbstractDraweeController controller = builder.k();
        mWebpCover.setController(controller);
    }

    /**
     * The like icon follows isLike: the selected drawable when liked, the normal one otherwise.
     */
    private void bindLikeCount(Feed item) {
        mLikeCount.setText(formatCount(item.status.like_count));
        if (item.status.isLike()) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.zan_list_selected);
            drawable.setBounds(0, 0, DensityUtil.dpToPx(3.0F), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.zan_list);
            drawable.setBounds(0, 0, DensityUtil.dpToPx(3.0F), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Shortens a like count. Below 10,000 it is printed as is. Below 100,000 it keeps one decimal
     * (12,345 → 12 / 10f → "1.2W"). Below 100,000,000 it prints whole units of 10,000 (123,456 →
     * "12W"). Above that it keeps one decimal of 100,000,000 (250,000,000 → 25 / 10f → "2.5Y").
     */
    private String formatCount(String likeCount) {
        int count = NumberUtil.parseInt(likeCount);
        if (count < 10000) {
            return "" + count;
        } else if (count < 100_000) {
            return count / 1000 / 10f + "W";
        } else if (count < 100_000_000) {
            return count / 10000 + "W";
        } else {
            return count / 10000000 / 10f + "Y";
        }
    }

    private void reportView(Feed item) {
        // Reports only when the feed has a non-empty source. The action item is keyed by the
        // status mid.
        if (item != null && item.status != null && !TextUtils.isEmpty(item.source)) {
            ActionBHV actionBHV = new ActionBHV();
            actionBHV.param = "";
            actionBHV.type = "view";
            ActionItem actionItem = new ActionItem();
            actionItem.id = item.status.mid;
            actionItem.source = item.source;
            UserActionManager.reportUserAction(actionBHV, actionItem);

            // statistic tracker
            StatisticsManager.reportEvent(pageId, "2010");
        }
    }

    @Override
    public void attachAdapter(ItemEventListener itemEventListener) {
        AdapterItemBinder.attachAdapter(this, itemEventListener);
    }

}
