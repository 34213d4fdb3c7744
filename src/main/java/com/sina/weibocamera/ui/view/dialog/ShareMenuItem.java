/*
 * Renders one cell of the share grid from a ShareItem. getLayoutRes names the item_share layout,
 * bindView attaches its icon and name views to this holder, and bindItem fills them with the
 * item's drawable and label.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.ItemCreator;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.model.entity.ShareItem;

public class ShareMenuItem implements AdapterItem<ShareItem> {

    @BindView(R.id.share_icon)
    ImageView mShareIcon;
    @BindView(R.id.share_name)
    TextView mShareName;

    @Override
    public int getLayoutRes() {
        return R.layout.item_share;
    }

    @Override
    public void bindView(View convertView, ItemCreator<ShareItem> creator) {
        // Must run before bindItem, which reads the bound fields.
        ButterKnife.bind(this, convertView);
    }

    @Override
    public void bindItem(ShareItem data, int position) {
        mShareIcon.setImageResource(data.shareIcon);
        mShareName.setText(data.shareName);
    }
}
