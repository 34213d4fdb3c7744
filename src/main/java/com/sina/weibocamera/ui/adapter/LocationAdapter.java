/*
 * Adapts a list of LocationModel places to checked-text rows built from the platform's simple
 * checked layout, showing each place's POI title. A row shows the check mark only when the adapter
 * was built with showChecked and that place is itself marked checked.
 */
package com.sina.weibocamera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sina.weibocamera.model.LocationModel;

import java.util.List;

/**
 * Rows of the location picker: each place's title; the default list also marks the place chosen
 * before.
 */
public class LocationAdapter extends BaseAdapter {
    private final List<LocationModel> mData;
    private final boolean mShowChecked;

    public LocationAdapter(List<LocationModel> data, boolean showChecked) {
        mData = data;
        mShowChecked = showChecked;
    }

    public List<LocationModel> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public LocationModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_checked, parent, false));
        LocationModel model = getItem(position);
        // A place without a POI gets a row with no text rather than an error.
        view.setText(model.getJsonPoi() == null ? null : model.getJsonPoi().getTitle());
        // This is set on every bind, because a reused row may still carry the previous place's
        // check.
        view.setChecked(mShowChecked && model.isChecked());
        return view;
    }
}
