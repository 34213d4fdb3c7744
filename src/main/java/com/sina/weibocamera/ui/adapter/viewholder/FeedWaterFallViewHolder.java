/*
 * Keeps references to the child views of one feed card so an adapter can fill them without
 * searching the layout on every bind. All lookups happen once, in the constructor. A missing id
 * leaves its field null, and an id that resolves to a different view type fails its cast with a
 * ClassCastException.
 */
package com.sina.weibocamera.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

public class FeedWaterFallViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView mHomeCardImage;
    public UserHeadRoundedImageView mHomeCardUserAvatar;
    public ImageView mHomeCardLeftTopIcon;
    public TextView mHomeCardUserName;
    public ImageView mHomeCardGet1;
    public TextView mHomeCardTheme1;
    public RelativeLayout mHomeCardBottom;
    public RelativeLayout mEmptyBottom;

    public FeedWaterFallViewHolder(View itemView) {
        super(itemView);
        mHomeCardImage = (RoundedImageView) itemView.findViewById(R.id.home_card_image);
        mHomeCardUserAvatar = (UserHeadRoundedImageView)itemView.findViewById(R.id.home_card_user_avatar);
        mHomeCardLeftTopIcon = (ImageView)itemView.findViewById(R.id.home_card_left_top_icon);
        mHomeCardUserName = (TextView)itemView.findViewById(R.id.home_card_user_name);
        mHomeCardGet1 = (ImageView)itemView.findViewById(R.id.home_card_get1);
        mHomeCardTheme1 = (TextView)itemView.findViewById(R.id.home_card_theme1);

        // The bottom-bar field is bound to the home_card_process1 id; mEmptyBottom is bound to a
        // separate empty_bottom layout.
        mHomeCardBottom = (RelativeLayout)itemView.findViewById(R.id.home_card_process1);
        mEmptyBottom = (RelativeLayout)itemView.findViewById(R.id.empty_bottom);
    }
}
