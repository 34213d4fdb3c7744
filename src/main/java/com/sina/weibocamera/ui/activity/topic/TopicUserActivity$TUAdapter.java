package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.response.BTopicUserRecommend;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.DeviceNameUtils;

import java.util.ArrayList;

/**
 * This is the outer list adapter. Each row is one user with a profile header and a strip of that
 * user's latest pictures.
 */
public class TopicUserActivity$TUAdapter extends BaseAdapter {
    final TopicUserActivity activity;
    private ArrayList<BTopicUserRecommend.JsonUsers> users = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public TopicUserActivity$TUAdapter(TopicUserActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BTopicUserRecommend.JsonUsers user = (BTopicUserRecommend.JsonUsers) getItem(position);

        UserItemHolder holder;
        // Each row's views are found once on inflation and kept in the tag. Recycled rows reuse
        // them.
        if (convertView == null) {
            holder = new UserItemHolder(this);
            convertView = inflater.inflate(R.layout.topic_users_item, null);
            holder.headImg = (UserHeadRoundedImageView) convertView.findViewById(R.id.head_img);
            holder.focusButton = (FocusButton) convertView.findViewById(R.id.focus_button);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }
        // user.user must be non-null, because every field below dereferences it.
        holder.focusButton.setUser(user.user);
        holder.nameText.setText(user.user.name);
        holder.timeText.setText(DeviceNameUtils.formatCreatedAt(context, user.user.created_at));
        holder.contentText.setText(user.user.description);
        holder.headImg.setUser(user.user);
        holder.headImg.setOnClickListener(new UserClickListener(this, user));

        // The strip is exactly one thumbnail tall. This cast requires the RecyclerView's parent in
        // the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
        layoutParams.height = activity.itemWidth;
        holder.recyclerView.setLayoutParams(layoutParams);

        // A fresh layout manager and adapter are set on every bind. A recycled row therefore drops
        // the previous user's thumbnails instead of showing them.
        LinearLayoutManager ms = new LinearLayoutManager(context);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(ms);
        TopicUserActivity$TUAdapter$recyclerAdapter adapter = new TopicUserActivity$TUAdapter$recyclerAdapter(this, context);
        adapter.setData(user.latest_statuses);
        holder.recyclerView.setAdapter(adapter);
        return convertView;
    }

    /**
     * The items are copied into this adapter's own list, so later changes to the caller's list do
     * not affect it. A null argument throws in addAll after the list has already been cleared.
     */
    public void setUsers(ArrayList<BTopicUserRecommend.JsonUsers> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
}
