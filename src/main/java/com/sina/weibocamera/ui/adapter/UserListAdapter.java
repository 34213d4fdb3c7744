/*
 * Builds one people_list_item row per JsonUser for a list that BaseLoadMoreAdapter pages, and
 * reuses row views through a PeopleListItemViewHolder kept as each view's tag.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;

/**
 * A paged list of users: avatar, screen name and description per row; a tap on the row opens the
 * user through the avatar.
 */
public class UserListAdapter extends BaseLoadMoreAdapter<JsonUser> {

    public UserListAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PeopleListItemViewHolder holder;
        // A convertView with no tag cannot be bound through a holder, so a fresh row is inflated
        // in its place.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.people_list_item, parent, false);
            holder = new PeopleListItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PeopleListItemViewHolder) convertView.getTag();
        }
        JsonUser user = getItem(position);
        // Every field is set on each bind, so a reused row shows nothing left over from its
        // previous user.
        holder.mUserHead.setUser(user);
        holder.mUserName.setText(user.getScreen_name());
        holder.mContent.setText(user.description);
        return convertView;
    }
}
