/*
 * Builds CommonDialog instances from a chained Builder that collects a title, one body, two
 * buttons and cancel flags, then applies them in create(). The body placed in the dialog's
 * container is chosen by priority: a custom view first, otherwise a non-empty message in a scroll
 * view, otherwise a list from a supplied adapter or from CharSequence items. CharSequenceAdapter
 * draws the list rows and disables the row at the checked index. The Builder keeps the last dialog
 * it created so that list taps can dismiss it.
 */
package com.sina.weibocamera.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.ListAdapter;
import com.sina.weibocamera.common.util.LayoutUtils;

import java.util.List;

public class CommonDialog extends BaseDialog {

    /**
     * Shorthand for new Builder(context), which uses the DialogStyle theme.
     */
    public static Builder builder(Context context){
        return new Builder(context);
    }

    public CommonDialog(Context context,int style) {
        super(context,style);
    }

    public static class Builder {
        private Context context;

        private View customView;
        private int customViewPadding;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private CharSequence title;
        private CharSequence message;
        private List<CharSequence> items;
        private AdapterView.OnItemClickListener itemClickListener;
        private BaseAdapter adapter;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * Message text sits at the top left unless setMessage gives another gravity.
         */
        private int messageGravity = Gravity.LEFT | Gravity.TOP;

        private int style;
        private boolean autoDismiss = true;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        /**
         * Passed to CharSequenceAdapter as the disabled row. -1 matches no position, so every row
         * stays enabled.
         */
        private int checkedItem = -1;

        /**
         * Set by create() and read by the list click handler, so a tap dismisses whichever dialog
         * create() produced last.
         */
        private CommonDialog dialog;

        public Builder(Context context,int style) {
            this.style = style;
            this.context = context;
        }

        public Builder(Context context) {
            this(context,R.style.DialogStyle);
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View v) {
            return setCustomView(v,0);
        }

        /**
         * The padding is applied equally on all four sides of the container. The one-argument
         * overload passes 0.
         */
        public Builder setCustomView(View v,int paddingInPixel) {
            this.customView = v;
            this.customViewPadding = paddingInPixel;
            return this;
        }

        public Builder setMessage(int resId, int gravity) {
            return setMessage(context.getString(resId), gravity);
        }

        public Builder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.messageGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(int buttonTextId) {
            return setPositiveButton(buttonTextId,null);
        }

        public Builder setPositiveButton(int buttonTextId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(buttonTextId), listener);
        }

        public Builder setPositiveButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
            this.positiveText = buttonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int buttonTextId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(buttonTextId), listener);
        }

        public Builder setNegativeButton(CharSequence buttonText, DialogInterface.OnClickListener listener) {
            this.negativeText = buttonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Clears whatever the container already holds so that only one body is shown. It then adds
         * the view at full width and as tall as its content.
         */
        private void setContent(ViewGroup contentLayout, View view, int padding) {
            contentLayout.removeAllViews();
            contentLayout.setPadding(padding, padding, padding, padding);
            contentLayout.addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private void addListContent(ViewGroup contentLayout) {
            // Returns without touching the container when there is no adapter and the item list is
            // null or empty.
            if(adapter == null && (items == null || items.isEmpty())){
                return;
            }
            ListView listView = createListView();
            // A row tap dismisses the dialog first, then calls itemClickListener if one is set.
            listView.setOnItemClickListener((parent,view,position,id) ->{
                dialog.dismiss();
                if(itemClickListener != null){
                    itemClickListener.onItemClick(parent,view,position,id);
                }
            });
            // A supplied adapter wins over items when both are present.
            if (adapter != null) {
                listView.setAdapter(adapter);
            } else if (items != null && !items.isEmpty()){
                listView.setAdapter(new CharSequenceAdapter(context,items,checkedItem));
            }

            setContent(contentLayout,listView,0);
        }

        private ListView createListView() {
            ListView listView = (ListView) LayoutUtils.inflate(context,R.layout.dialog_list);
            listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return listView;
        }

        private void addMessageContent(ViewGroup contentLayout) {
            ScrollView view = (ScrollView) LayoutUtils.inflate(context,R.layout.dialog_message);
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = view.findViewById(R.id.dialog_text);
            textView.setText(message);
            textView.setGravity(messageGravity);
            setContent(contentLayout,view,0);
        }

        /**
         * Only one branch runs. With both a message and items set, the message is shown and the
         * items are ignored. An empty message falls through to the list check. With nothing set,
         * the container is left as it is.
         */
        private void addContent(ViewGroup contentLayout) {
            if (customView != null) {
                setContent(contentLayout, customView, customViewPadding);
            } else if (!TextUtils.isEmpty(message)) {
                addMessageContent(contentLayout);
            } else if (adapter != null || (items != null && !items.isEmpty())) {
                addListContent(contentLayout);
            }
        }

        /**
         * Each call builds a new CommonDialog and replaces the stored one. It needs mContainer to
         * be bound once the CommonDialog constructor returns. The title and both buttons are
         * passed on even when null, so the dialog's setters decide how to handle them.
         */
        public CommonDialog create() {
            dialog = new CommonDialog(context,style);
            dialog.setTitle(this.title);
            addContent(dialog.mContainer);
            dialog.setPositiveButton(this.positiveText, this.positiveListener);
            dialog.setNegativeButton(this.negativeText, this.negativeListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setAutoDismiss(autoDismiss);
            return dialog;
        }

        public CommonDialog build() {
            return create();
        }
    }

    /**
     * Shows each CharSequence in a dailog_list_item TextView and disables the row whose position
     * equals selectedIndex.
     */
    static class CharSequenceAdapter extends ListAdapter<CharSequence> {

        /**
         * Java runs the field initializer of selectedIndex before this body, so the constructor
         * argument replaces the -1 default.
         */
        protected CharSequenceAdapter(Context context,List<CharSequence> items,int selectedIndex) {
            super(context);
            this.setItems(items);
            this.selectedIndex = selectedIndex;
        }

        private int selectedIndex = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused only if it is a TextView, because the row is cast straight
            // to TextView below.
            if (convertView == null || !(convertView instanceof TextView)) {
                view = LayoutUtils.inflate(context,R.layout.dailog_list_item,parent,false);
            } else {
                view = convertView;
            }
            final TextView text = (TextView) view;
            text.setText(getItem(position));
            // With selectedIndex 1, row 1 is disabled and rows 0 and 2 stay enabled. With -1,
            // every row is enabled.
            text.setEnabled(selectedIndex != position);
            return view;
        }
    }
}
