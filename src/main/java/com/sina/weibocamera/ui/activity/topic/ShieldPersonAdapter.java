/*
 * Feeds the blocked-user RecyclerView. It reads the row count and row labels from the activity's
 * sampleValues. It gives each row's shield button a handler that knows the row position, but only
 * after setItemListener has stored a listener.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.topic.views.ShieldPersonItemListener;

class ShieldPersonAdapter extends RecyclerView.Adapter<ShieldPersonViewHolder> {
    private Context context;
    final ShieldPersonActivity activity;

    public ShieldPersonAdapter(ShieldPersonActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return activity.sampleValues.length;
    }

    @Override
    public ShieldPersonViewHolder onCreateViewHolder(ViewGroup viewgroup, int position) {
        // The row is inflated against the parent for its layout params, but not attached, because
        // RecyclerView adds the view itself. The int argument is the RecyclerView view type.
        View v = LayoutInflater.from(context).inflate(R.layout.topic_shield_person_item, viewgroup, false);
        return new ShieldPersonViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(ShieldPersonViewHolder viewholder, int position) {

        // The empty-string concatenation turns the int into text, so setText does not read it as a
        // string resource id.
        viewholder.nameText.setText("" + activity.sampleValues[position]);

        if (listener != null) {
            // A new handler is made on every bind, so a recycled holder always carries the
            // position it is now showing.
            viewholder.shieldText.setOnClickListener(new ShieldTextClickListener(this, position));
        }
    }

    ShieldPersonItemListener listener;

    public void setItemListener(ShieldPersonItemListener listener) {
        this.listener = listener;
    }
}
