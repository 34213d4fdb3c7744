/*
 * Supplies a list widget with two fixed label strings, one row each. getView reuses recycled rows
 * by keeping a TypeViewHolder in each view's tag, so the text view lookup runs only when a row is
 * first inflated.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeAdapter extends BaseAdapter {

    private List<String> labels = new ArrayList<>();

    private Context context;

    public CameraTypeAdapter(Context context) {
        this.context = context;
        // Insertion order sets the row positions: the first label is row 0 and the second is row
        // 1.
        labels.add("拍照");
        labels.add("视频");
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    /**
     * Positions outside 0..1 throw IndexOutOfBoundsException from the list.
     */
    public String getLabel(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder viewHolder;
        if (convertView == null) {
            // A new row gets its holder stored as the tag, which the else branch casts back on
            // reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.vw_camera_type_item, null);
            viewHolder = new TypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TypeViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(getLabel(position));
        return convertView;
    }

    class TypeViewHolder {
        private TextView nameView;

        public TypeViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }
}
