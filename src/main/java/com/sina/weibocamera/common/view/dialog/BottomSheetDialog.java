/*
 * Shows a list of text rows in a bottom sheet built on BaseContentDialog, with a cancel view and a
 * text colour for each row. createContentView inflates the sheet, creates the SheetAdapter and
 * wires the clicks. The setItems and setColoredItem methods replace the adapter's whole list, so
 * they need createContentView to have run first, since the adapter is only assigned there. A row
 * tap dismisses the dialog and then passes the tap to the listener from setOnItemClickListener, if
 * one is set.
 */
package com.sina.weibocamera.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.ListAdapter;
import com.sina.weibocamera.common.util.LayoutUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialog extends BaseContentDialog {

    class SheetAdapter extends ListAdapter<SheetItem> {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            ViewHolder holder;
            // A recycled view with no tag was not inflated here, so it is inflated again instead
            // of being cast. ViewHolder's constructor stores itself as the tag for later reuse.
            if(convertView == null || (convertView.getTag() == null)) {
                convertView = LayoutUtils.inflate(context, R.layout.dialog_bottom_sheet_item,viewGroup,false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SheetItem item = getItem(i);
            holder.textView.setText(item.text);
            holder.textView.setTextColor(item.textColor);
            return convertView;
        }

        SheetAdapter(Context context) {
            super(context);
        }

        private class ViewHolder {

            TextView textView;

            private ViewHolder(View view) {
                textView = view.findViewById(R.id.text);
                view.setTag(this);
            }

        }
    }

    private SheetAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public BottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(Context context) {
        View view = LayoutUtils.inflate(context,R.layout.dialog_bottom_sheet);
        // A tap on the sheet's root view or on the cancel view only dismisses the dialog.
        view.setOnClickListener(view1 -> dismiss());
        view.findViewById(R.id.dialog_cancel).setOnClickListener(view12 -> dismiss());
        adapter = new SheetAdapter(getContext());
        ListView listView = view.findViewById(R.id.dialog_list);
        listView.setAdapter(adapter);
        // The dialog is dismissed before the listener runs. The listener is read at click time, so
        // one set after creation still takes effect.
        listView.setOnItemClickListener((adapterView,v,poistion,id) ->{
            dismiss();
            if(itemClickListener != null){
                itemClickListener.onItemClick(adapterView,v,poistion,id);
            }
        });
        return view;
    }

    public BottomSheetDialog setItems(List<SheetItem> items) {
        adapter.setItems(items);
        return this;
    }

    /**
     * Each string becomes a SheetItem with the default white text colour.
     */
    public BottomSheetDialog setItems(String... items) {
        List<SheetItem> sheetItems = new ArrayList<>();
        for (String item: items) {
            SheetItem sheetItem = new SheetItem();
            sheetItem.text = item;
            sheetItems.add(sheetItem);
        }
        adapter.setItems(sheetItems);
        return this;
    }

    /**
     * Replaces the list with exactly one row and does not append. For example, after
     * setItems("a","b"), setColoredItem("c", red) leaves only "c", shown in red.
     */
    public BottomSheetDialog setColoredItem(String text,int color) {
        List<SheetItem> sheetItems = new ArrayList<>();
        SheetItem sheetItem = new SheetItem();
        sheetItems.add(sheetItem);
        sheetItem.text = text;
        sheetItem.textColor = color;
        adapter.setItems(sheetItems);
        return this;
    }

    public BottomSheetDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public static class SheetItem implements Serializable{
        public String text;
        public int textColor = Color.WHITE;
        public SheetItem(){}
        public SheetItem(String t){
            text = t;
        }
    }

}
