/*
 * Holds one blocked-user row: its head image, name text and shield button, each looked up once
 * when the row is created, plus a link back to the owning adapter for later use.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.R;

class ShieldPersonViewHolder extends RecyclerView.ViewHolder {
    private ImageView headImg;
    TextView nameText;
    TextView shieldText;

    final ShieldPersonAdapter adapter;

    public ShieldPersonViewHolder(ShieldPersonAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        headImg = (ImageView)view.findViewById(R.id.head_img);
        nameText = (TextView)view.findViewById(R.id.name_text);
        shieldText = (TextView)view.findViewById(R.id.shield_text);
    }
}
