/*
 * Feeds a grid with one square text cell per value in the screen's sampleValues array. It reads
 * the array through the activity on every call, so the screen must hold the array before the grid
 * asks for its count.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The cells of the shielded-image grid: one square cell, a third of the screen wide, per entry of
 * the screen's sampleValues.
 */
class ShieldImagesAdapter extends BaseAdapter {

    private final Context context;
    private final ShieldImagesActivity activity;

    ShieldImagesAdapter(Context context, ShieldImagesActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.sampleValues.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.sampleValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // The side is a third of the screen width: a width of 1080 px gives 360 px cells. It
            // is set only on new cells, so reused cells keep the size they were made with.
            int side = activity.getScreenWidth() / 3;
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
            cell.setGravity(Gravity.CENTER);
        }
        cell.setText("" + activity.sampleValues[position]);
        return cell;
    }
}
