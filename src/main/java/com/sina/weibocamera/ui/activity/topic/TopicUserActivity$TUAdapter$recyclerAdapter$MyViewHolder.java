package com.sina.weibocamera.ui.activity.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.DisplayUtils2;

class TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder extends RecyclerView.ViewHolder {
    final TopicUserActivity$TUAdapter$recyclerAdapter statusAdapter;

    ImageView image;

    public TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder(TopicUserActivity$TUAdapter$recyclerAdapter adapter,
            View itemView) {
        super(itemView);
        this.statusAdapter = adapter;

        image = (ImageView) itemView.findViewById(R.id.image);
        // Each thumbnail is a square with side itemWidth and a 2dp left margin. The width is read
        // from the activity, so itemWidth must be computed before any holder is created.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adapter.usersAdapter.activity.itemWidth,
                adapter.usersAdapter.activity.itemWidth);
        layoutParams.setMargins((int) (2 * DisplayUtils2.getDensity(adapter.context)), 0, 0, 0);
        image.setLayoutParams(layoutParams);
    }
}
