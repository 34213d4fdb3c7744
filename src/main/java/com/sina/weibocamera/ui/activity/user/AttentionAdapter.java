/*
 * Fills the rows of the follow and fan lists from User items and reuses rows through a ViewHolder
 * stored in each view's tag. Each row shows the name, the avatar, an optional date and the
 * description, and its follow button is updated from the same user.
 */
package com.sina.weibocamera.ui.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.BaseLoadMoreAdapter;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.utils.DateUtil;
import com.sina.weibocamera.common.utils.UIHelper;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;

/**
 * 关注，粉丝列表适配器
 */
public class AttentionAdapter extends BaseLoadMoreAdapter<User> {

    /**
     * Used to inflate rows and to format the created date.
     */
    private Context mContext;

    public AttentionAdapter(Context context, AbsListView listView) {
        super(context, listView);
        mContext = context;
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder; otherwise a new row is inflated
        // and tagged.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = UIHelper.inflate(mContext, R.layout.item_user, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // A null item returns the view with its previous contents untouched.
        User user = getItem(position);
        if (user != null) {
            // An empty name clears whatever text the row already had.
            if (!TextUtils.isEmpty(user.name)) {
                holder.mUserName.setText(user.name);
            } else {
                holder.mUserName.setText("");
            }
            holder.mUserHead.updateView(user);
            holder.mTime.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.created)) {
                holder.mTime.setText(DateUtil.formatDateComment(mContext, user.created));
            }
            if (!TextUtils.isEmpty(user.description)) {
                holder.mContent.setText(user.description);
            } else {
                // An empty description is cleared too, so a recycled row keeps no old text.
                holder.mContent.setText("");
            }
            holder.mFocusButton.updateView(user);
        }

        return view;
    }

    class ViewHolder {
        @BindView(R.id.content)
        TextView mContent;
        @BindView(R.id.user_head)
        UserHeadRoundedImageView mUserHead;
        @BindView(R.id.name)
        TextView mUserName;
        @BindView(R.id.time)
        TextView mTime;
        @BindView(R.id.focus_button)
        FocusButton mFocusButton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
            // A tap anywhere on the row performs a click on the avatar, so the row does whatever
            // the avatar's click handler does.
            view.setOnClickListener(v -> mUserHead.performClick());
        }
    }
}
