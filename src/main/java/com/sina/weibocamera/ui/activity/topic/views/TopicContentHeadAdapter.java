/*
 * Shows a topic's recommended users as a horizontal row of avatar cells, with at most eight cells.
 * Each cell gets the user's name, a verification badge chosen from two fields, and an avatar
 * loaded through ImageLoader. The last cell can also show a "more" entry, which appears only when
 * the list holds more than eight users. userList starts null, so setData must run before the
 * RecyclerView asks for the item count; TopicContentView does this when it builds the row.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonTopicUser;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.bitmap.DisplayOptions;

import java.util.ArrayList;

class TopicContentHeadAdapter extends RecyclerView.Adapter<TopicContentHeadAdapterMyViewHolder> {
    private ArrayList<JsonTopicUser> userList;
    Context context;
    final TopicContentView contentView;

    public TopicContentHeadAdapter(TopicContentView contentView, Context context) {
        super();
        this.contentView = contentView;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Caps the count at eight: 12 users give 8 cells, and 5 users give 5.
        return userList.size() <= 8 ? userList.size() : 8;
    }

    @Override
    public void onBindViewHolder(TopicContentHeadAdapterMyViewHolder holder, final int index) {
        final JsonUser user = userList.get(index).getUser();
        // A null user clears the holder's name, badge, avatar and click listener, then returns.
        if (user == null) {
            holder.text.setText("");
            holder.levelImg.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(null, holder.image, DisplayOptions.create(0, ApiConstants.DEFAULT_AVATAR));
            holder.imageLayout.setOnClickListener(null);
            return;
        }
        if (user.name == null || user.name.length() < 1) {
            holder.text.setText("");
        } else {
            holder.text.setText(user.name);
        }
        // The badge is hidden only when verified equals "0", so a null verified still shows it. A
        // verifiedType of "0" picks the personal badge, and any other value, null included, picks
        // the enterprise one.
        if (!"0".equals(user.getVerified())) {
            holder.levelImg.setVisibility(View.VISIBLE);
            if ("0".equals(user.getVerifiedType())) {
                holder.levelImg.setImageResource(R.mipmap.avatar_vip);
            } else {
                holder.levelImg.setImageResource(R.mipmap.avatar_enterprise_vip);
            }
        } else {
            holder.levelImg.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(user.profile_image_url, holder.image, DisplayOptions.create(0, ApiConstants.DEFAULT_AVATAR));
        // Both branches set both views because holders are recycled and would otherwise keep the
        // last cell's state. With 12 users, index 7 shows "more"; with 5 users, index 4 shows only
        // the empty view.
        if (index == getItemCount() - 1) {
            if (userList.size() > 8) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.moreLayout.setOnClickListener(new MoreClickListener(this));
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }
            holder.emptyView.setVisibility(View.VISIBLE);

        } else {
            holder.emptyView.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
        }
        // This replaces the listener left by the holder's previous binding, so a click always
        // refers to the user bound now.
        holder.imageLayout.setOnClickListener(new UserClickListener(this, user));
    }

    @Override
    public TopicContentHeadAdapterMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicContentHeadAdapterMyViewHolder(this, LayoutInflater.from(context).inflate(R.layout.topic_head_view_hscrollview_item, parent, false));
    }

    /**
     * Keeps the given list reference and redraws every cell.
     */
    public void setData(ArrayList<JsonTopicUser> users) {
        userList = users;
        notifyDataSetChanged();
    }

}
