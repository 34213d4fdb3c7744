package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.response.BTopicUserRecommend;
import com.sina.weibocamera.utils.speeder.ImageDownloader;

import java.util.ArrayList;

/**
 * This is the horizontal strip for one user's row. It shows one image per latest status.
 */
class TopicUserActivity$TUAdapter$recyclerAdapter
        extends RecyclerView.Adapter<TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder> {
    final TopicUserActivity$TUAdapter usersAdapter;

    private ArrayList<BTopicUserRecommend.JsonLatestStatuses> list = new ArrayList<>();
    Context context;

    public TopicUserActivity$TUAdapter$recyclerAdapter(TopicUserActivity$TUAdapter adapter, Context context) {
        this.usersAdapter = adapter;
        this.context = context;
    }

    // 每个用户固定显示四张图，不足的位置以灰色占位
    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public void onBindViewHolder(TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder holder, int position) {
        try {
            // A position past the end of the list, or a status without pictures, gets the gray
            // placeholder. The click listener is cleared too, so a recycled holder cannot keep a
            // listener from an earlier status.
            if (list.size() > position) {
                if (list.get(position).pics.size() > 0) {
                    // Only the first picture of each status is shown.
                    ImageDownloader.getInstance().download(holder.image, list.get(position).pics.get(0).original_pic);
                    holder.image.setOnClickListener(new ImageClickListener(this));
                } else {
                    holder.image.setOnClickListener(null);
                    holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
                }
            } else {
                holder.image.setOnClickListener(null);
                holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
            }
        } catch (Exception e) {
            holder.image.setOnClickListener(null);
            holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
            e.printStackTrace();
        }
    }

    @Override
    public TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicUserActivity$TUAdapter$recyclerAdapter$MyViewHolder(this,
                LayoutInflater.from(context).inflate(R.layout.topic_user_item_user_item, parent, false));
    }

    public void setData(ArrayList<BTopicUserRecommend.JsonLatestStatuses> statuses) {
        // The caller's list is kept by reference, not copied. A null list makes every position
        // fall into the catch branch.
        this.list = statuses;
        notifyDataSetChanged();
    }
}
