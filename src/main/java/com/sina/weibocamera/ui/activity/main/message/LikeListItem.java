/*
 * Binds one like notice into a list row: the liker's avatar and shortened name, a fixed tip
 * string, the formatted time, and an optional picture on the right. The adapter inflates the row
 * from getLayoutRes, calls bindView once to attach the view fields, and calls bindItem for each
 * item. The right-hand area is shown only when the picture is. A loading listener held by the row
 * removes the placeholder icon and background once the picture arrives.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.common.view.SquareImageView;
import com.sina.weibocamera.model.entity.Likes;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.utils.CommonUtils;

public class LikeListItem implements AdapterItem<Likes> {

    @BindView(R.id.like_avatar)
    UserAvatarView mAvatar;
    @BindView(R.id.like_name)
    TextView mName;
    @BindView(R.id.like_tip)
    TextView mTip;
    @BindView(R.id.like_time)
    TextView mTime;
    @BindView(R.id.like_right_layout)
    View mRightLayout;
    @BindView(R.id.like_image_view)
    SquareImageView mImage;

    /**
     * Used for the tip string and the time formatting in bindItem.
     */
    private Context context;

    public LikeListItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_like_list;
    }

    @Override
    public void bindView(View itemView, ItemCreator<Likes> creator) {
        // Fills the @BindView fields through the generated binding. This must run before bindItem.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindItem(Likes item, int position) {
        // A null item leaves the row showing whatever was bound last.
        if (item == null)
            return;

        mAvatar.updateView(item.user);
        mName.setText(CommonUtils.ellipsize(item.user.name, 7.0F));
        // Tapping the name acts the same as tapping the avatar.
        mName.setOnClickListener(view -> mAvatar.onClick());

        String rep = context.getString(R.string.like_tips);
        // An empty like_tips string hides the tip view rather than leaving a blank line.
        if (!TextUtils.isEmpty(rep)) {
            mTip.setText(rep);
            mTip.setVisibility(View.VISIBLE);
        } else {
            mTip.setVisibility(View.GONE);
        }

        mTime.setText(TimeFormatter.formatDateString(context, item.createTime));

        if (!TextUtils.isEmpty(item.image)) {
            mImage.setVisibility(View.VISIBLE);
            // Clears any earlier bitmap and restores the placeholder icon and background before
            // the new load starts, so no old picture stays up while the new one loads.
            mImage.setImageDrawable(null);
            mImage.setIcon(R.drawable.icon_default);
            mImage.setBackground(R.color.list_item_default_bg);
            ImageLoader2.load(item.image).listener(imageLoadingListener).into(mImage);
        } else {
            mImage.setVisibility(View.GONE);
        }

        // The right layout follows the image, so it is GONE whenever item.image is empty and the
        // row keeps no empty slot.
        if (mImage.getVisibility() == View.VISIBLE) {
            mRightLayout.setVisibility(View.VISIBLE);
        } else {
            mRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener per row, shared by every load into mImage. It acts on the mImage field, not on
     * the view argument it receives.
     */
    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mImage.setIcon(null);
            mImage.setBackground(null);
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    };
}
